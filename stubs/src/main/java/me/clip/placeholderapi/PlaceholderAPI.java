// Stand-in for PlaceholderAPI, not the real one: three player placeholders and nothing more.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

/**
 * Expands %player_name%, %player_world% and %player_level%; any other %...% stays as it is.
 */
public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName())
            .replace("%player_world%", player.getWorld().getName())
            .replace("%player_level%", String.valueOf(player.getLevel()));
    }
}
