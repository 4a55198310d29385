// Stand-in for the Bukkit API, not the real one.
package org.bukkit.scoreboard;

/**
 * An entry's score on a board.
 */
public class Score {
    private final Scoreboard scoreboard;
    private final String entry;

    Score(Scoreboard scoreboard, String entry) {
        this.scoreboard = scoreboard;
        this.entry = entry;
    }

    public void setScore(int score) {
        scoreboard.scores.put(entry, score);
    }
}
