package gg.dalnefen.cloudboard;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of the toggle command and of /cloudboard.
 * With no argument it shows or hides the sender's sidebar; "reload" re-reads config.yml.
 */
public class ScoreboardCommand implements CommandExecutor {
    private final Cloudboard plugin;

    public ScoreboardCommand(Cloudboard plugin) {
        this.plugin = plugin;
    }

    /**
     * Any argument other than "reload" returns false, so the server shows the command's usage.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0) {
            if (!args[0].equalsIgnoreCase("reload")) return false;
            if (!sender.hasPermission("cloudboard.reload")) {
                sender.sendMessage("You do not have permission to reload Cloudboard.");
                return true;
            }
            plugin.reloadConfig();
            plugin.getScoreboardManager().reloadProfiles();
            sender.sendMessage("Cloudboard config reloaded.");
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can toggle the scoreboard.");
            return true;
        }
        if (!plugin.getConfig().getBoolean("scoreboard.enabled", true)) {
            sender.sendMessage("Scoreboards are disabled.");
            return true;
        }
        boolean shown = plugin.getScoreboardManager().toggleScoreboard((Player) sender);
        sender.sendMessage(shown ? "Scoreboard shown." : "Scoreboard hidden.");
        return true;
    }
}
