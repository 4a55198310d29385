// Stand-in for the Bukkit API, not the real one.
package org.bukkit.scoreboard;

/**
 * The board's objective: its title and the slot it is shown in.
 */
public class Objective {
    final Scoreboard scoreboard;
    String displayName;
    DisplaySlot slot;

    Objective(Scoreboard scoreboard, String displayName) {
        this.scoreboard = scoreboard;
        this.displayName = displayName;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        this.slot = slot;
    }

    public Score getScore(String entry) {
        return new Score(scoreboard, entry);
    }
}
