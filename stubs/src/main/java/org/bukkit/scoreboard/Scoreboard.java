// Stand-in for the Bukkit API, not the real one: one objective, teams and scores per entry.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A board with at most one objective, its teams and a score per entry.
 */
public class Scoreboard {
    final Map<String, Integer> scores = new LinkedHashMap<>();
    private final Map<String, Team> teams = new HashMap<>();
    private Objective objective;

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        objective = new Objective(this, displayName);
        return objective;
    }

    public Objective getObjective(DisplaySlot slot) {
        return objective != null && objective.slot == slot ? objective : null;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team registerNewTeam(String name) {
        Team team = new Team();
        teams.put(name, team);
        return team;
    }

    public Set<String> getEntries() {
        return scores.keySet();
    }

    public void resetScores(String entry) {
        scores.remove(entry);
    }

    /**
     * The sidebar as the stand-in server's "board" line prints it: the title, then
     * "<score> <prefix><entry><suffix>" for each score, highest first.
     */
    @Override
    public String toString() {
        Objective sidebar = getObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) return "(no sidebar)";
        StringBuilder out = new StringBuilder(sidebar.displayName);
        scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(score -> {
            Team team = teams.values().stream().filter(t -> t.getEntries().contains(score.getKey()))
                .findFirst().orElseGet(Team::new);
            out.append('\n').append(score.getValue()).append(' ')
                .append(team.prefix).append(score.getKey()).append(team.suffix);
        });
        return out.toString();
    }
}
