// Stand-in for the Bukkit API, not the real one.
package org.bukkit.scoreboard;

/**
 * Hands out the server's main board, which players start on, and new empty boards.
 */
public class ScoreboardManager {
    private final Scoreboard mainScoreboard = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return mainScoreboard;
    }

    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}
