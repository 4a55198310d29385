// Stand-in for the Minecraft server, not the real one: runs one plug-in from console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The stand-in server. Arguments: [--placeholderapi] &lt;plug-in jar&gt;. It enables the plug-in,
 * reads console lines until "stop" or the end of input, then disables it. Lines:
 * join &lt;player&gt; [world], quit &lt;player&gt;, world &lt;player&gt; &lt;world&gt;,
 * perm &lt;player&gt; &lt;permission&gt;, level &lt;player&gt; &lt;n&gt;, tick [n], board &lt;player&gt;,
 * "&lt;player&gt;: &lt;command line&gt;" for a player's command, and anything else as a console command.
 */
public class Server {
    final Map<String, Player> players = new LinkedHashMap<>();
    final PluginManager pluginManager = new PluginManager();
    final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender("CONSOLE");

    /**
     * With placeholderAPI the plugin manager reports a plug-in named PlaceholderAPI.
     */
    public Server(boolean placeholderAPI) {
        if (placeholderAPI) pluginManager.plugins.put("PlaceholderAPI", new JavaPlugin() { });
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        List<String> arguments = new ArrayList<>(Arrays.asList(args));
        Server server = new Server(arguments.remove("--placeholderapi"));
        server.run(new File(arguments.get(0)), new BufferedReader(new InputStreamReader(System.in)));
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Enables the plug-in in the jar or class folder, runs the console lines, then disables it.
     */
    public void run(File jar, BufferedReader input) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(jar);
        plugin.onEnable();
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            if (!line.isBlank()) handle(plugin, line.trim());
        }
        plugin.onDisable();
    }

    private void handle(JavaPlugin plugin, String line) {
        Matcher playerCommand = Pattern.compile("(\\S+): (.+)").matcher(line);
        if (playerCommand.matches()) {
            dispatch(plugin, players.get(playerCommand.group(1)), playerCommand.group(2));
            return;
        }
        String[] words = line.split("\\s+");
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                player = new Player(words[1], new World(words.length > 2 ? words[2] : "world"),
                    scoreboardManager.getMainScoreboard());
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]).online = false;
            }
            case "world" -> player.world = new World(words[2]);
            case "perm" -> player.permissions.add(words[2]);
            case "level" -> player.level = Integer.parseInt(words[2]);
            case "tick" -> scheduler.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "board" -> System.out.println(player.getScoreboard());
            default -> dispatch(plugin, console, line);
        }
    }

    private void dispatch(JavaPlugin plugin, CommandSender sender, String commandLine) {
        String[] words = commandLine.split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            System.out.println("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
