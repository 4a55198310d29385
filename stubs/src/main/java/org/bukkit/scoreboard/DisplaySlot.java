// Stand-in for the Bukkit API, not the real one.
package org.bukkit.scoreboard;

/**
 * Where an objective is shown.
 */
public enum DisplaySlot {
    SIDEBAR
}
