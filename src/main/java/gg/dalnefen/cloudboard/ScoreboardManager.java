/*
 * Builds and refreshes a per-player sidebar from scoreboard profiles read from the plugin config.
 * On each refresh the first profile whose display condition passes is chosen. Its title and lines
 * are expanded through PlaceholderAPI when that plugin is present, colored, and written as team
 * prefix/suffix text on hidden entries. Two maps hold per-player state: visibility, which join,
 * quit and toggle set, and the name of the profile last drawn, which decides whether a new
 * scoreboard is built or the current one is edited in place. A one-second async timer posts each
 * refresh back to the main thread.
 */
package gg.dalnefen.cloudboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Manages scoreboard creation, updates, and player visibility (1.20-compatible, unique lines).
 * Each visual line uses a unique hidden ChatColor entry for team entries to avoid duplicates.
 */
public class ScoreboardManager {
    private final Cloudboard plugin;
    /**
     * Kept in the order the config section returns its keys; findMatchingProfile relies on that
     * order because the first passing profile wins.
     */
    private final List<ScoreboardProfile> profiles = new ArrayList<>();
    /**
     * Visibility per player UUID. With remember-toggle-choice on, entries outlive a quit, so a
     * rejoin keeps the last choice until the server restarts. The async update timer reads it too.
     */
    private final Map<UUID, Boolean> scoreboardVisible = new ConcurrentHashMap<>();
    /**
     * Name of the profile last drawn per player; a mismatch with the newly matched profile forces
     * a fresh scoreboard. It is cleared on hide, on no match and on quit, so the next draw
     * rebuilds.
     */
    private final Map<UUID, String> activeProfile = new HashMap<>();
    /**
     * Read once here, so reloadProfiles does not pick up a changed use-numbers value.
     */
    private final boolean useNumbers;

    /**
     * Profiles are loaded before the timer starts, and the timer's first run comes 20 ticks later.
     */
    public ScoreboardManager(Cloudboard plugin) {
        this.plugin = plugin;
        this.useNumbers = plugin.getConfig().getBoolean("scoreboard.use-numbers", false);
        loadProfilesFromConfig();
        startUpdateTask();
    }

    /**
     * A player with no stored entry counts as visible unless hidden-by-default is set. The map is
     * updated at once so the timer sees the new state, while the scoreboard swap itself is
     * deferred to a main-thread task. Returns the new visibility.
     */
    public boolean toggleScoreboard(Player player) {
        UUID uuid = player.getUniqueId();
        boolean isVisible = scoreboardVisible.getOrDefault(uuid,
            !plugin.getConfig().getBoolean("scoreboard.hidden-by-default", false));

        if (isVisible) {
            // Hiding installs a fresh empty scoreboard rather than editing the player's current
            // one.
            Bukkit.getScheduler().runTask(plugin, () ->
                player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard())
            );
            scoreboardVisible.put(uuid, false);
            // Clearing this makes the next show rebuild the sidebar from scratch.
            activeProfile.remove(uuid);
        } else {
            scoreboardVisible.put(uuid, true);
            Bukkit.getScheduler().runTask(plugin, () -> updateScoreboard(player));
        }
        return !isVisible;
    }

    public void reloadProfiles() {
        loadProfilesFromConfig();
    }

    private void loadProfilesFromConfig() {
        profiles.clear();

        // With no section the list stays empty, so every refresh finds no profile and gives
        // players a blank scoreboard.
        if (!plugin.getConfig().isConfigurationSection("scoreboard.scoreboards")) {
            plugin.getLogger().warning("No 'scoreboard.scoreboards' section found in config.yml. Scoreboard feature is inactive.");
            return;
        }

        Set<String> keys = plugin.getConfig().getConfigurationSection("scoreboard.scoreboards").getKeys(false);
        for (String key : keys) {
            String path = "scoreboard.scoreboards." + key + ".";
            String condition = plugin.getConfig().getString(path + "display-condition", "");
            String title = plugin.getConfig().getString(path + "title", "Cloudboard");
            List<String> lines = plugin.getConfig().getStringList(path + "lines");
            ScoreboardProfile profile = new ScoreboardProfile(
                key,
                condition == null ? "" : condition.trim(),
                title == null ? "" : title,
                lines == null ? new ArrayList<>() : lines
            );
            profiles.add(profile);
            plugin.getLogger().info("Loaded scoreboard profile: " + key + " (condition='" + condition + "')");
        }
    }

    /**
     * Linear scan in load order; returns null when no profile matches.
     */
    public ScoreboardProfile findMatchingProfile(Player player) {
        for (ScoreboardProfile profile : profiles) {
            if (checkCondition(player, profile.getDisplayCondition())) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Clauses separated by ';' are ANDed, and empty clauses are skipped. Any failing or malformed
     * clause returns false at once. For example, "permission:vip; world:^sky" passes only for a
     * player with vip in a world such as "skyblock_1".
     */
    private boolean checkCondition(Player player, String conditionString) {
        if (conditionString == null || conditionString.trim().isEmpty()) return true;
        String[] parts = conditionString.split(";");

        for (String rawPart : parts) {
            String part = rawPart.trim();
            if (part.isEmpty()) continue;

            // The permission: and world: prefixes are matched case-insensitively and are checked
            // before any operator parsing.
            if (part.toLowerCase().startsWith("permission:")) {
                String perm = part.substring("permission:".length()).trim();
                if (!player.hasPermission(perm)) return false;
                continue;
            }

            if (part.toLowerCase().startsWith("world:")) {
                String worldValue = stripQuotes(part.substring("world:".length()).trim());
                String playerWorld = player.getWorld().getName();
                // Three world forms, all case-insensitive: ^prefix, a pattern with * (for example
                // "*_nether" becomes the regex ".*_nether"), or an exact name. Characters other
                // than * reach the regex as written.
                if (worldValue.startsWith("^")) {
                    String prefix = worldValue.substring(1);
                    if (!playerWorld.toLowerCase().startsWith(prefix.toLowerCase())) return false;
                } else if (worldValue.contains("*")) {
                    String regex = worldValue.replace("*", ".*");
                    if (!playerWorld.matches("(?i)" + regex)) return false;
                } else {
                    if (!playerWorld.equalsIgnoreCase(worldValue)) return false;
                }
                continue;
            }

            // The operator that is found is split at its first occurrence, and the limit of 2
            // keeps anything after it in the right side.
            String operator = findOperator(part);
            if (operator == null) {
                plugin.getLogger().warning("Invalid condition (no operator): " + part);
                return false;
            }
            String[] sides = part.split(Pattern.quote(operator), 2);
            if (sides.length != 2) {
                plugin.getLogger().warning("Invalid condition (split failed): " + part);
                return false;
            }

            String leftRaw = sides[0].trim();
            String rightRaw = stripQuotes(sides[1].trim());

            String leftExpanded = leftRaw;
            // Only the left side is expanded; the right side stays literal apart from quote
            // stripping. A failed expansion yields "", which then fails most comparisons.
            if (plugin.isPlaceholderAPIEnabled() && leftRaw.contains("%")) {
                try {
                    leftExpanded = me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, leftRaw);
                } catch (Throwable t) {
                    leftExpanded = "";
                }
            }
            if (leftExpanded == null) leftExpanded = "";

            // A numeric compare happens only for ordering operators when both sides parse as
            // doubles. For example, "%player_level% >= 10" with level "12" gives 12.0 >= 10.0 and
            // passes. "=" and "!=" always compare as case-insensitive text, and an ordering
            // operator with a non-numeric side reaches the default branch and fails.
            if (isNumeric(leftExpanded) && isNumeric(rightRaw) &&
                (operator.equals(">") || operator.equals("<") || operator.equals(">=") || operator.equals("<="))) {
                double a = Double.parseDouble(leftExpanded);
                double b = Double.parseDouble(rightRaw);
                switch (operator) {
                    case ">":  if (!(a >  b)) return false; break;
                    case "<":  if (!(a <  b)) return false; break;
                    case ">=": if (!(a >= b)) return false; break;
                    case "<=": if (!(a <= b)) return false; break;
                }
            } else {
                switch (operator) {
                    case "=":  if (!leftExpanded.equalsIgnoreCase(rightRaw)) return false; break;
                    case "!=": if ( leftExpanded.equalsIgnoreCase(rightRaw)) return false; break;
                    default:
                        plugin.getLogger().warning("Unsupported operator or non-numeric compare for: " + part);
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes one enclosing pair of matching double or single quotes; other text is only trimmed.
     */
    private static String stripQuotes(String s) {
        if (s == null) return null;
        s = s.trim();
        if ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'"))) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static String findOperator(String s) {
        // Two-character operators come first, so ">=" is not read as ">" and "!=" is not read as
        // "=".
        String[] ops = { ">=", "<=", "!=", ">", "<", "=" };
        for (String op : ops) {
            if (s.contains(op)) return op;
        }
        return null;
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as "1e3" or "-2.5".
     */
    private static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) return false;
        try { Double.parseDouble(s); return true; } catch (NumberFormatException ex) { return false; }
    }

    public void updateScoreboard(Player player) {
        UUID uuid = player.getUniqueId();
        // Hidden players and players with no entry are left untouched.
        if (!scoreboardVisible.getOrDefault(uuid, false)) return;

        ScoreboardProfile profile = findMatchingProfile(player);
        // With no match the player gets a blank board, and the cleared profile name makes a later
        // match rebuild.
        if (profile == null) {
            player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
            activeProfile.remove(uuid);
            return;
        }

        Scoreboard scoreboard = player.getScoreboard();
        // A rebuild happens when the matched profile changed or the player is on the server's main
        // scoreboard, so the shared main board is never written to.
        boolean recreate = !profile.getName().equals(activeProfile.get(uuid))
            || scoreboard == Bukkit.getScoreboardManager().getMainScoreboard();

        Objective objective;
        if (recreate) {
            scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
            String title = setPlaceholdersForPlayer(player, profile.getTitle());
            objective = scoreboard.registerNewObjective("cloudboard", "dummy", applyColors(title));
            objective.setDisplaySlot(DisplaySlot.SIDEBAR);
            player.setScoreboard(scoreboard);
            activeProfile.put(uuid, profile.getName());
        } else {
            // In place, the sidebar objective is reused, or re-registered if it is gone. The title
            // is re-expanded on every refresh so placeholders in it stay current.
            objective = scoreboard.getObjective(DisplaySlot.SIDEBAR);
            if (objective == null) {
                String title = setPlaceholdersForPlayer(player, profile.getTitle());
                objective = scoreboard.registerNewObjective("cloudboard", "dummy", applyColors(title));
                objective.setDisplaySlot(DisplaySlot.SIDEBAR);
            } else {
                objective.setDisplayName(applyColors(setPlaceholdersForPlayer(player, profile.getTitle())));
            }
        }
        updateLines(player, objective, profile);
    }

    /**
     * Each shown line takes a slot 0..14 with its own hidden entry and team "line_N" holding the
     * text. Skipped lines use no slot, so later lines move up.
     */
    private void updateLines(Player player, Objective objective, ScoreboardProfile profile) {
        Scoreboard scoreboard = objective.getScoreboard();
        List<String> rawLines = profile.getLines();
        Set<String> managedEntries = new HashSet<>();
        int visualIndex = 0;

        // A sidebar shows at most 15 scores, so further lines are ignored.
        for (int i = 0; i < rawLines.size() && visualIndex < 15; i++) {
            String raw = rawLines.get(i);
            if (raw == null) raw = "";

            // parse inline line condition like {%vault_eco_balance% > 100}Your text || suffixPart
            String lineCondition = null;
            // A config line made of just two double-quote characters stands for an empty line.
            String content = raw.equals("\"\"") ? "" : raw;
            // The condition is the text between the leading '{' and the first '}'. For example,
            // "{permission:vip}&6VIP" shows "&6VIP" only to players with vip.
            if (raw.startsWith("{") && raw.contains("}")) {
                int end = raw.indexOf('}');
                lineCondition = raw.substring(1, end).trim();
                content = raw.substring(end + 1);
            }

            // If line-level condition exists and fails, skip this line
            if (lineCondition != null) {
                if (!checkCondition(player, lineCondition)) continue;
            }

            // Support for || suffix splitting
            String left = content;
            String right = null;
            if (content.contains("||")) {
                // Only the first "||" splits the line: the left side becomes the team prefix and
                // the rest, including any later "||", the suffix.
                String[] parts = content.split("\\|\\|", 2);
                left = parts[0];
                right = parts[1];
            }

            String leftExpanded = setPlaceholdersForPlayer(player, left);
            String rightExpanded = right == null ? null : setPlaceholdersForPlayer(player, right);

            boolean leftEmpty = (leftExpanded == null) || leftExpanded.trim().isEmpty();
            boolean rightEmpty = (rightExpanded == null) || rightExpanded.trim().isEmpty();
            boolean rawExplicitEmpty = raw.equals("") || raw.equals("\"\"");
            // A line whose expansion is blank is dropped, so a placeholder that expands to nothing
            // removes its line. A raw "" or "\"\"" is kept as a spacer.
            if (leftEmpty && (right == null || rightEmpty) && !rawExplicitEmpty) {
                continue; // skip blank/removed lines
            }

            // Unique entry for the team!
            String entryName = ChatColor.values()[visualIndex % ChatColor.values().length].toString() + ChatColor.RESET;
            String teamName = "line_" + visualIndex;
            Team team = scoreboard.getTeam(teamName);
            if (team == null) {
                team = scoreboard.registerNewTeam(teamName);
            }
            // The team survives between refreshes on the same scoreboard, so the entry is added
            // only once.
            if (!team.getEntries().contains(entryName)) {
                team.addEntry(entryName);
            }
            team.setPrefix(applyColors(leftExpanded == null ? "" : leftExpanded));
            team.setSuffix(applyColors(rightExpanded == null ? "" : rightExpanded));

            int lineScore;
            // With use-numbers the score follows the raw position, so skipped lines leave gaps:
            // with 5 raw lines the third shows 3. Otherwise visible lines score 15, 14, and so on,
            // and a higher score sits higher.
            if (useNumbers) {
                lineScore = rawLines.size() - i;
            } else {
                lineScore = 15 - visualIndex;
            }
            objective.getScore(entryName).setScore(lineScore);

            managedEntries.add(entryName);
            visualIndex++;
        }
        // remove any unused lines
        for (String entry : new ArrayList<>(scoreboard.getEntries())) {
            if (!managedEntries.contains(entry)) scoreboard.resetScores(entry);
        }
    }

    /**
     * The delay is converted at 50 ms per tick, with at least one tick: 1000 ms gives 20 ticks and
     * 30 ms gives 1. Without remember-toggle-choice every join resets visibility to the default;
     * with it, a stored choice wins.
     */
    public void handlePlayerJoin(Player player) {
        long delayMs = plugin.getConfig().getLong("scoreboard.delay-on-join-milliseconds", 0);
        boolean hiddenByDefault = plugin.getConfig().getBoolean("scoreboard.hidden-by-default", false);
        boolean rememberChoice = plugin.getConfig().getBoolean("scoreboard.remember-toggle-choice", false);

        if (!rememberChoice) {
            scoreboardVisible.put(player.getUniqueId(), !hiddenByDefault);
        } else {
            scoreboardVisible.putIfAbsent(player.getUniqueId(), !hiddenByDefault);
        }

        // Never null here, because one of the two branches above always stores a value.
        if (scoreboardVisible.get(player.getUniqueId())) {
            long ticks = Math.max(1, delayMs / 50);
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The player may leave before the delayed task runs.
                if (player.isOnline()) updateScoreboard(player);
            }, ticks);
        }
    }

    public void handlePlayerQuit(Player player) {
        if (!plugin.getConfig().getBoolean("scoreboard.remember-toggle-choice", false)) {
            scoreboardVisible.remove(player.getUniqueId());
        }
        // Always cleared, so a rejoin builds a fresh sidebar.
        activeProfile.remove(player.getUniqueId());
    }

    private void startUpdateTask() {
        // Runs every 20 ticks off the main thread, only reading config, the online list and
        // visibility. The scoreboard work is posted to the main thread, where isOnline is checked
        // again. Disabling scoreboard.enabled stops refreshes but leaves existing sidebars as
        // drawn.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            if (!plugin.getConfig().getBoolean("scoreboard.enabled", true)) return;
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (scoreboardVisible.getOrDefault(player.getUniqueId(), false)) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if (player.isOnline()) updateScoreboard(player);
                    });
                }
            }
        }, 20L, 20L);
    }

    /**
     * Null becomes "". Any Throwable from PlaceholderAPI falls back to the unexpanded input,
     * unlike checkCondition, which uses "".
     */
    private String setPlaceholdersForPlayer(Player player, String input) {
        if (input == null) return "";
        String expanded = input;
        if (plugin.isPlaceholderAPIEnabled()) {
            try {
                expanded = me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, input);
            } catch (Throwable t) {
                expanded = input;
            }
        }
        return expanded;
    }

    /**
     * Apply color codes including support for & legacy codes and &#RRGGBB hex using ChatColor.of.
     * Compatible with Bukkit 1.20 (net.md_5.bungee.api.ChatColor).
     */
    private String applyColors(String input) {
        // Legacy '&' codes are translated first, and '&#' survives that step to be handled by the
        // hex pass. For example, "&#FF8800Hi" becomes the color for "#FF8800" followed by "Hi".
        if (input == null) return "";
        String text = ChatColor.translateAlternateColorCodes('&', input);

        Pattern hexPattern = Pattern.compile("&#([0-9A-Fa-f]{6})");
        Matcher matcher = hexPattern.matcher(text);
        StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            String hex = matcher.group(1);
            matcher.appendReplacement(buffer, net.md_5.bungee.api.ChatColor.of("#" + hex).toString());
        }
        matcher.appendTail(buffer);

        return buffer.toString();
    }
}
