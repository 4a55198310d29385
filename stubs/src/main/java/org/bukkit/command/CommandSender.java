// Stand-in for the Bukkit API, not the real one: a plain sender is the console, Player the players.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Who runs a command. The console has every permission; a player only those granted.
 */
public class CommandSender {
    public final Set<String> permissions = new HashSet<>();
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return !(this instanceof Player) || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        System.out.println(this instanceof Player ? "[to " + name + "] " + message : message);
    }
}
