/*
 * Runs the built plug-in inside the Server from stubs/ and checks what it prints, one console
 * session per run call. Each test writes config.yml under plugins/Cloudboard, feeds console lines
 * such as join, tick and board, and captures standard output. Most assertions match the end of the
 * output, so they pin down the last lines printed before the plug-in is disabled. Bukkit keeps a
 * static reference to the last Server created, which the disable test relies on after its run
 * returns.
 */
package gg.dalnefen.cloudboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/**
 * Runs the built plug-in in the stand-in server from stubs/, one console session a run.
 */
class CloudboardTest {
    private static final Path CONFIG = Path.of("plugins", "Cloudboard", "config.yml");
    /**
     * This line is printed last, when the server disables the plug-in at the end of input, so
     * endsWith(... + END) checks that the expected lines are exactly the final ones of the
     * session.
     */
    private static final String END = "[Cloudboard] Cloudboard upgraded disabled.\n";

    /**
     * Writes config (or deletes it when null), then feeds the lines to the server and returns what it
     * printed. A line starting "scoreboard:" is written to config.yml when reached instead.
     */
    private static String run(boolean placeholderAPI, String config, String... lines) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // The file from an earlier run is deleted first so it cannot leak into this one; with a
        // null config the plug-in writes its bundled file, as the first test checks.
        Files.deleteIfExists(CONFIG);
        if (config != null) Files.writeString(CONFIG, config);
        Iterator<String> input = List.of(lines).iterator();
        // Returning null from readLine ends the Server loop, which then calls onDisable.
        BufferedReader console = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() throws IOException {
                if (!input.hasNext()) return null;
                String line = input.next();
                if (!line.startsWith("scoreboard:")) return line;
                // The whole file is replaced mid-session so that a later "cloudboard reload" reads
                // the new text; the empty line returned is skipped by the server as blank.
                Files.writeString(CONFIG, line);
                return "";
            }
        };
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is decoded as UTF-8 so section signs survive, and the finally block restores the
        // real stream even when the server throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // The compiled classes folder is loaded like a jar; its plugin.yml names the main
            // class and the commands.
            new Server(placeholderAPI).run(new File("classes"), console);
        } finally {
            System.setOut(stdout);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The output without colour codes. */
    private static String plain(String output) {
        return output.replaceAll("\u00A7.", "");
    }

    private static String profiles(String settings, String profiles) {
        // Builds flow-style YAML; non-empty settings must end with a comma, e.g.
        // profiles("use-numbers: true,", "main: {...}") gives "scoreboard: {use-numbers: true,
        // scoreboards: {main: {...}}}".
        return "scoreboard: {" + settings + " scoreboards: {" + profiles + "}}";
    }

    @Test
    void enableCopiesConfigAndLoadsProfiles() throws Exception {
        String out = run(true, null, "join Alice", "tick 40", "board Alice");
        assertTrue(Files.exists(CONFIG));
        assertTrue(out.contains("[Cloudboard] PlaceholderAPI found."));
        for (String profile : List.of("staff", "nether", "default")) {
            assertTrue(out.contains("Loaded scoreboard profile: " + profile + " "), profile);
        }
        // Board output is the title, then one "score text" row per line, counting down from 15.
        assertTrue(plain(out).endsWith("\nCloudboard\n15 Player: Alice\n14 \n13 Level: 0\n" + END), out);

        // A config that has a scoreboard section but no profiles must log a warning.
        out = run(true, "scoreboard: {enabled: true}");
        assertTrue(out.contains("No 'scoreboard.scoreboards' section found"), out);
    }

    @Test
    void joinShowsBoardAfterDelayInTicks() throws Exception {
        String out = run(true, profiles("delay-on-join-milliseconds: 200,", "main: {title: Main, lines: [a]}"),
            "join Alice", "tick 3", "board Alice", "tick", "board Alice");
        // 200 ms is 4 ticks at 50 ms each: after 3 ticks there is still no sidebar, after the 4th
        // there is.
        assertTrue(plain(out).endsWith("\n(no sidebar)\nMain\n15 a\n" + END), out);
    }

    @Test
    void firstMatchingProfileWinsAndNoMatchGivesEmptyBoard() throws Exception {
        String out = run(true, profiles("", "staff: {display-condition: 'permission:staff', title: Staff, lines: [s]},"
                + " all: {display-condition: 'world:world', title: All, lines: [a]}"),
            "join Alice", "perm Alice staff", "join Bob", "join Carol other", "tick", "board Alice", "board Bob",
            "board Carol");
        // Alice matches staff first, Bob only all, and Carol in world "other" matches nothing and
        // gets no sidebar.
        assertTrue(plain(out).endsWith("\nStaff\n15 s\nAll\n15 a\n(no sidebar)\n" + END), out);
    }

    @Test
    void conditionRules() throws Exception {
        String out = run(true, profiles("", "main: {title: T, lines: ['{permission:vip}perm', '{permission:admin}x',"
                + " '{world:lobby_2}exact', '{WORLD:^LOB}prefix', '{world:*by_*}wild', '{world:lobby}x',"
                + " '{permission:vip; world:other}x', '{%player_name%}x', '{%player_name% = alice}eq',"
                + " '{%player_name% != ALICE}x', '{5 = 5.0}x', '{%player_level% > 11.5}gt', '{%player_level% < 12}x',"
                + " '{%player_level% >= 12}ge', '{%player_level% <= 11}x']}"),
            "join Alice Lobby_2", "perm Alice vip", "level Alice 12", "tick", "board Alice");
        assertTrue(out.contains("[Cloudboard] Invalid condition (no operator): %player_name%"), out);
        // Expected: world and prefix checks ignore case, the admin and exact "lobby" lines fail,
        // both conditions joined by ";" must hold, != is case-insensitive, "5 = 5.0" is false, and
        // 12 passes > 11.5 and >= 12.
        assertTrue(plain(out).endsWith("\nT\n15 perm\n14 exact\n13 prefix\n12 wild\n11 eq\n10 gt\n9 ge\n" + END), out);
    }

    @Test
    void linesExpandPlaceholdersSplitAtBarsAndColour() throws Exception {
        String out = run(true, profiles("", "main: {title: '&6T', lines: ['Hi %player_name%||!', '&l&#FF8800x']}"),
            "join Alice", "tick", "board Alice");
        assertTrue(out.endsWith("\n\u00A76T\n15 Hi Alice\u00A70\u00A7r!\n"
            + "14 \u00A7l\u00A7x\u00A7F\u00A7F\u00A78\u00A78\u00A70\u00A70x\u00A71\u00A7r\n" + END), out);
    }

    @Test
    void lineRules() throws Exception {
        StringBuilder lines = new StringBuilder("'{permission:x}gone', ' ', ''");
        StringBuilder expected = new StringBuilder("\nT\n15 \n");
        for (int i = 1; i <= 16; i++) {
            lines.append(", l").append(i);
            // Only l1 to l14 fit under the single blank row at 15; for i = 1 the row is "14 l1",
            // and l15 and l16 are cut.
            if (i < 15) expected.append(15 - i).append(" l").append(i).append('\n');
        }
        String out = run(true, profiles("", "main: {title: T, lines: [" + lines + "]}"), "join Alice", "tick", "board Alice");
        assertTrue(plain(out).endsWith(expected + END), out);

        out = run(true, profiles("use-numbers: true,", "main: {title: T, lines: ['{permission:x}gone', a, '', b]}"),
            "join Alice", "tick", "board Alice");
        // With use-numbers the hidden line takes no row and the scores count down from the three
        // rows shown: 3, 2, 1.
        assertTrue(plain(out).endsWith("\nT\n3 a\n2 \n1 b\n" + END), out);
    }

    @Test
    void refreshFollowsThePlayer() throws Exception {
        String out = run(true, profiles("", "nether: {display-condition: 'world:^world_n', title: Nether, lines: [n]},"
                + " main: {display-condition: '%player_level% < 50', title: '%player_name%', lines: ['%player_level%']}"),
            "join Alice", "tick", "board Alice", "level Alice 5", "tick 20", "board Alice",
            "world Alice world_nether", "tick 20", "board Alice", "world Alice world", "level Alice 60", "tick 20",
            "board Alice");
        // Each 20-tick wait lets the board refresh: the level shows 5, world_nether matches
        // ^world_n, and level 60 fails the main condition, leaving no sidebar.
        assertTrue(plain(out).endsWith("\nAlice\n15 0\nAlice\n15 5\nNether\n15 n\n(no sidebar)\n" + END), out);
    }

    @Test
    void toggleHidesAndShowsForPlayersOnly() throws Exception {
        String out = run(true, profiles("", "main: {title: Main, lines: [a]}"),
            "join Alice", "tick", "Alice: sb", "tick", "board Alice", "Alice: cloudboard", "tick", "board Alice", "sb");
        // Both sb and cloudboard toggle for a player; sb from the console is refused.
        assertTrue(plain(out).endsWith("\n[to Alice] Scoreboard hidden.\n(no sidebar)\n[to Alice] Scoreboard shown.\n"
            + "Main\n15 a\nOnly players can toggle the scoreboard.\n" + END), out);
    }

    @Test
    void reloadNeedsPermissionAndRereadsConfig() throws Exception {
        String out = run(true, profiles("", "main: {title: Old, lines: [a]}"),
            "join Alice", "Alice: cloudboard reload", "tick",
            profiles("", "added: {display-condition: 'permission:none', title: Added, lines: [x]}, main: {title: New, lines: [a]}"),
            "cloudboard reload", "tick 20", "board Alice");
        // Alice lacks cloudboard.reload, so only the console reload takes effect, and the added
        // profile needs a permission she lacks, leaving main with its new title.
        assertTrue(out.contains("[to Alice] You do not have permission to reload Cloudboard.\n"), out);
        assertTrue(out.contains("Loaded scoreboard profile: added "), out);
        assertTrue(plain(out).endsWith("\nCloudboard config reloaded.\nNew\n15 a\n" + END), out);
    }

    @Test
    void quitDropsTheToggleChoice() throws Exception {
        // The choice dropped at quit is not there to remember once remember-toggle-choice is turned on.
        String out = run(true, profiles("", "main: {title: Main, lines: [a]}"),
            "join Alice", "Alice: sb", "tick", "quit Alice",
            profiles("remember-toggle-choice: true,", "main: {title: Main, lines: [a]}"), "cloudboard reload",
            "join Alice", "tick", "board Alice");
        // After the rejoin the board is shown again.
        assertTrue(plain(out).endsWith("\nMain\n15 a\n" + END), out);
    }

    @Test
    void visibilitySettings() throws Exception {
        String main = "main: {title: Main, lines: [a]}";
        String out = run(true, profiles("remember-toggle-choice: true,", main),
            "join Alice", "Alice: sb", "tick", "quit Alice", "join Alice", "tick 40", "board Alice");
        // With remember-toggle-choice the hidden state survives quit and rejoin.
        assertTrue(out.endsWith("\n(no sidebar)\n" + END), out);

        out = run(true, profiles("hidden-by-default: true,", main),
            "join Alice", "tick 40", "board Alice", "Alice: sb", "tick", "board Alice");
        assertTrue(plain(out).endsWith("\n(no sidebar)\n[to Alice] Scoreboard shown.\nMain\n15 a\n" + END), out);

        out = run(true, profiles("enabled: false,", main), "join Alice", "tick 40", "board Alice", "Alice: sb");
        // With enabled false nothing is shown and the toggle command is refused.
        assertTrue(out.endsWith("\n(no sidebar)\n[to Alice] Scoreboards are disabled.\n" + END), out);
    }

    @Test
    void disableCancelsPendingUpdates() throws Exception {
        run(true, profiles("delay-on-join-milliseconds: 1000,", "main: {title: Main, lines: [a]}"), "join Alice");
        // The session has already ended without a tick, so the 1000 ms join task was pending at
        // disable; ticking the leftover static scheduler past it must still show no sidebar.
        Bukkit.getScheduler().tick(40);
        assertEquals("(no sidebar)", Bukkit.getOnlinePlayers().iterator().next().getScoreboard().toString());
    }

    @Test
    void withoutPlaceholderAPIPlaceholdersStayUnexpanded() throws Exception {
        String out = run(false, profiles("", "named: {display-condition: '%player_name% = Alice', title: Named, lines: [n]},"
                + " other: {title: Other, lines: ['%player_name%']}"),
            "join Alice", "tick", "board Alice");
        assertTrue(out.contains("[Cloudboard] PlaceholderAPI not found!"), out);
        // Without PlaceholderAPI, "%player_name% = Alice" compares the literal text and fails, so
        // the next profile wins and prints the placeholder as written.
        assertTrue(plain(out).endsWith("\nOther\n15 %player_name%\n" + END), out);
    }
}
