package gg.dalnefen.cloudboard;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for Cloudboard.
 * Handles enabling/disabling, command registration, and event handling.
 */
public class Cloudboard extends JavaPlugin implements Listener {
    private ScoreboardManager scoreboardManager;
    /**
     * Read once at enable, so this stays false if PlaceholderAPI loads later. Placeholders in
     * conditions and lines are then left unexpanded.
     */
    private boolean placeholderAPIEnabled = false;
    
    @Override
    public void onEnable() {
        // Save default config if missing
        saveDefaultConfig();
        
        // Check for PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderAPIEnabled = true;
            getLogger().info("PlaceholderAPI found. Conditional scoreboards are enabled.");
        } else {
            getLogger().warning("PlaceholderAPI not found! Placeholder-based conditions will be disabled.");
        }
        
        // Initialize manager
        scoreboardManager = new ScoreboardManager(this);
        
        // Register events
        Bukkit.getPluginManager().registerEvents(this, this);
        
        // Register command dynamically
        String commandName = getConfig().getString("scoreboard.toggle-command", "sb");
        // The configurable toggle command and "cloudboard" share one executor. getCommand returns
        // null for a name not declared in plugin.yml, so an undeclared toggle name is left without
        // an executor.
        ScoreboardCommand commandExecutor = new ScoreboardCommand(this);
        if (getCommand(commandName) != null) {
            getCommand(commandName).setExecutor(commandExecutor);
        }
        // Also register the cloudboard command
        if (getCommand("cloudboard") != null) {
            getCommand("cloudboard").setExecutor(commandExecutor);
        }
        
        getLogger().info("Cloudboard upgraded enabled (1.20+).");
    }
    
    /**
     * Cancelling the plugin's tasks stops the repeating one-second refresh and any pending delayed
     * join updates.
     */
    @Override
    public void onDisable() {
        // Cancel tasks
        getServer().getScheduler().cancelTasks(this);
        getLogger().info("Cloudboard upgraded disabled.");
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // While the feature is disabled the player gets no visibility entry, so the periodic
        // refresh skips them.
        if (getConfig().getBoolean("scoreboard.enabled", true)) {
            scoreboardManager.handlePlayerJoin(event.getPlayer());
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // This runs even while the feature is disabled, so per-player state is dropped either way.
        scoreboardManager.handlePlayerQuit(event.getPlayer());
    }
    
    /**
     * Get the scoreboard manager instance
     * @return ScoreboardManager instance
     */
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
    
    /**
     * Check if PlaceholderAPI is enabled
     * @return true if PlaceholderAPI is available
     */
    public boolean isPlaceholderAPIEnabled() {
        return placeholderAPIEnabled;
    }
}
