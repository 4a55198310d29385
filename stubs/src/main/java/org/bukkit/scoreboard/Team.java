// Stand-in for the Bukkit API, not the real one.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

/**
 * Entries whose line shows this team's prefix before and suffix after the entry.
 */
public class Team {
    private final Set<String> entries = new HashSet<>();
    String prefix = "";
    String suffix = "";

    public Set<String> getEntries() {
        return entries;
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
