// Stand-in for the Bukkit API, not the real one: a player driven by the stand-in server's console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

/**
 * An online player. The UUID follows from the name, so a rejoin keeps it.
 */
public class Player extends CommandSender {
    public World world;
    public int level;
    public boolean online = true;
    private Scoreboard scoreboard;

    public Player(String name, World world, Scoreboard scoreboard) {
        super(name);
        this.world = world;
        this.scoreboard = scoreboard;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(getName().getBytes(StandardCharsets.UTF_8));
    }

    public World getWorld() {
        return world;
    }

    public int getLevel() {
        return level;
    }

    public boolean isOnline() {
        return online;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
