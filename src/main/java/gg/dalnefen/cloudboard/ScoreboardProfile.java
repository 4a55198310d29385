package gg.dalnefen.cloudboard;

import java.util.List;

/**
 * Represents a scoreboard profile with conditions and content.
 * Each profile contains a display condition, title, and lines to show.
 */
public class ScoreboardProfile {
    private final String name;
    private final String displayCondition;
    private final String title;
    private final List<String> lines;
    
    /**
     * A null condition becomes "" and a null title falls back to "Cloudboard". The lines list is
     * stored as passed, not copied, so getLines returns that same list. It must not be null,
     * because updateLines reads its size without a check.
     */
    public ScoreboardProfile(String name, String displayCondition, String title, List<String> lines) {
        this.name = name;
        this.displayCondition = displayCondition == null ? "" : displayCondition.trim();
        this.title = title == null ? "Cloudboard" : title;
        this.lines = lines;
    }
    
    /**
     * Get the profile name
     * @return Profile name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get the display condition string
     * @return Display condition
     */
    public String getDisplayCondition() {
        return displayCondition;
    }
    
    /**
     * Get the scoreboard title
     * @return Scoreboard title
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Get the list of scoreboard lines (raw from config)
     * @return List of raw scoreboard lines (not expanded)
     */
    public List<String> getLines() {
        return lines;
    }
}
