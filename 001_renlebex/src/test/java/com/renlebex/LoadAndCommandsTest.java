/*
 * Boots a console-driven server over the compiled classes with a fresh temporary world, types
 * console lines at it, and asserts on the printed text. start() points System.out and System.err
 * at the same buffer the server writes to, so log lines from loading are captured as well. run()
 * clears that buffer before each batch, so every result holds only what that batch printed. The
 * tests cover what loading registers, each /blackhole subcommand and its argument bounds, who may
 * use the command, settings kept across a restart, and whether the item models and recipe files
 * agree with the guide book. The stop() hook after each test shuts down any server still running.
 */
package com.renlebex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as the stand-in server loads it, and /blackhole typed on its console. */
class LoadAndCommandsTest {
    /**
     * The build output folder. It is both the server's class path and the place m19 reads the item
     * model and recipe JSON files from.
     */
    static final Path CLASSES = Path.of("target/classes");
    /**
     * JUnit supplies a new empty folder for each test, so every world starts from scratch.
     * settingsSurviveARestartOnTheSameWorld calls start twice on the same folder.
     */
    @TempDir
    Path world;
    /**
     * Shared by start and run. Each of them resets it first, so text from earlier calls is
     * dropped.
     */
    final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    /**
     * Stays null until start runs. stop checks for that before sending anything.
     */
    Main console;

    /** Starts the server on the world folder; returns what start-up printed, the log included. */
    String start() throws IOException {
        buf.reset();
        // Autoflush makes each println reach buf at once. The original streams are kept so the
        // finally block can put them back even if start throws, otherwise later tests would still
        // print into this buffer.
        PrintStream out = new PrintStream(buf, true, UTF_8), sysOut = System.out, sysErr = System.err;
        System.setOut(out);
        System.setErr(out);
        try {
            console = Main.start(List.of(CLASSES), world, out);
        } finally {
            System.setOut(sysOut);
            System.setErr(sysErr);
        }
        return buf.toString(UTF_8);
    }

    /** Runs console lines; returns what they printed. */
    String run(String... lines) throws IOException {
        buf.reset();
        for (String line : lines) console.run(line);
        return buf.toString(UTF_8);
    }

    /** The count of each kind of block in the world, as `status` prints it. */
    String blocks() throws IOException {
        // Since '.' does not cross a newline, the match runs from "blocks {" to the last '}' on
        // that same line. Comparing two results reveals any change in the block counts.
        Matcher m = Pattern.compile("blocks \\{.*}").matcher(run("status"));
        assertTrue(m.find());
        return m.group();
    }

    /**
     * The failure message names the missing part and shows the whole output.
     */
    static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), "\"" + p + "\" in:\n" + out);
    }

    @AfterEach
    void stop() throws IOException {
        // The guard skips tests that never started a server or that already typed stop themselves.
        if (console != null && !console.isStopped()) console.run("stop");
    }

    @Test
    void m1LoadRegistersItemsEntityTabAndTicketAndLogs() throws IOException {
        has(start(), "item blackhole:singularity \"Singularity\"", "item blackhole:void_blade \"Void Blade\"",
                "item blackhole:guide_book \"Black Hole Guide\"", "entity type blackhole:black_hole",
                "creative tab blackhole:black_hole \"Black Hole\": blackhole:singularity, blackhole:void_blade, blackhole:guide_book",
                "ticket type blackhole:black_hole", "INFO blackhole - Black Hole loaded");
    }

    @Test
    void m2ClientRegistersTheRenderer() throws IOException {
        has(start(), "renderer blackhole:black_hole: BlackHoleRenderer");
    }

    @Test
    void m3SpawnPutsAHoleThreeBlocksBeforeTheEyesAndNeedsAPlayer() throws IOException {
        start();
        // The console line has no player to place a hole in front of, so it only prints the
        // refusal. The hole sits at the player's feet y -59.00 plus 1.62 = -57.38, and at z 0.50 +
        // 3 = 3.50.
        String out = run("/blackhole spawn 400", "console blackhole spawn", "status");
        has(out, "[Steve] A tiny black hole has appeared. Run!", "[server] Run this as a player.",
                "player Steve at 0.50, -59.00, 0.50", "blackhole:black_hole at 0.50, -57.38, 3.50");
        // A limit of -1 keeps trailing empty pieces, so the piece count is the number of matches
        // plus one. Two pieces means exactly one hole exists.
        assertEquals(2, out.split("blackhole:black_hole at", -1).length, out);
    }

    @Test
    void m4InfoListsEachHoleThenTheSettings() throws IOException {
        start();
        has(run("/blackhole info"), "[Steve] There are no black holes.");
        // A spawn without a mass gives mass 0 and radius 0.2, while mass 400 gives radius 1.8.
        // Both holes show at block (0, -58, 3) because -57.38 floors to -58.
        has(run("/blackhole spawn", "/blackhole spawn 400", "/blackhole info"),
                "[Steve] #1 overworld (0, -58, 3) radius 0.2 mass 0", "[Steve] #2 overworld (0, -58, 3) radius 1.8 mass 400",
                "eaten since load: blocks 0, water/lava 0, flying blocks 0, creatures 0, players 0, other holes 0",
                "[Steve] paused: false, eats blocks: true, speed: x1.0");
    }

    @Test
    void m5GrowFeeds1000ByDefaultAndNeverBelowZero() throws IOException {
        start();
        has(run("/blackhole grow"), "[Steve] No black hole found.");
        // A grow without a number feeds 1000.
        has(run("/blackhole spawn", "/blackhole grow", "/blackhole info"), "[Steve] Fed 1000 mass to the black hole.", " mass 1000");
        // The reply repeats the negative amount, but the stored mass stays clamped at 0 and the
        // radius drops back to 0.2.
        has(run("/blackhole grow -5000", "/blackhole info"), "Fed -5000 mass", "radius 0.2 mass 0");
    }

    @Test
    void m6PauseFreezesHolesAndResumeThawsThem() throws IOException {
        start();
        // While paused, 10 ticks leave the hole at distance 3 and block (0, -58, 3), and the bar
        // line marks it as frozen.
        has(run("/blackhole spawn", "/blackhole pause", "tick 10", "/blackhole info"), "[Steve] Black holes are frozen.",
                "[Steve bar] Black Hole  radius 0.2  mass 0  distance 3  (frozen)", "(0, -58, 3)", "paused: true");
        String out = run("/blackhole resume", "tick 10", "/blackhole info");
        // Once resumed, the same 10 ticks bring it one block closer to the player, from z 3 to z
        // 2.
        has(out, "[Steve] Black holes are hungry again.", "distance 2", "(0, -58, 2)", "paused: false");
        assertFalse(out.contains("(frozen)"));
    }

    @Test
    void m7BlocksOffSparesTheGroundAndBlocksOnEatsIt() throws IOException {
        start();
        String ground = blocks();
        has(run("/blackhole spawn 400", "/blackhole blocks_off", "tick 20", "/blackhole info"),
                "[Steve] Black holes no longer eat blocks.", "eats blocks: false");
        // With blocks_off, 20 ticks of a mass 400 hole leave every block count unchanged.
        assertEquals(ground, blocks());
        has(run("/blackhole blocks_on", "tick 20", "/blackhole info"), "[Steve] Black holes now eat blocks.", "eats blocks: true");
        assertNotEquals(ground, blocks());
    }

    @Test
    void m8SpeedZeroHoldsHolesAndNoArgumentMeansOne() throws IOException {
        start();
        // With speed 0, the hole is still at its spawn block after 10 ticks.
        has(run("/blackhole spawn", "/blackhole speed 0", "tick 10", "/blackhole info"),
                "[Steve] Black hole speed multiplier: x0.0", "(0, -58, 3)", "speed: x0.0");
        has(run("/blackhole speed", "/blackhole info"), "[Steve] Black hole speed multiplier: x1.0", "speed: x1.0");
    }

    @Test
    void m9ClearRemovesHolesAndDebrisAndGivesTheLandBack() throws IOException {
        start();
        String ground = blocks();
        // After 40 ticks the hole must have eaten something, otherwise the restore check would
        // prove nothing.
        run("/blackhole spawn 400", "tick 40");
        assertNotEquals(ground, blocks());
        // The 300 ticks give the restore time to finish. The broadcast goes to all players, while
        // the removal count goes only to the one who typed the command.
        has(run("/blackhole clear", "tick 300", "/blackhole info"), "[all] The world is restored.",
                "[Steve] Removed 1 black hole(s). Everything they swallowed is coming back.", "[Steve] There are no black holes.");
        // No "entity #" line may remain in status once the holes and their debris are gone.
        assertFalse(run("status").contains("entity #"));
        assertEquals(ground, blocks());
    }

    @Test
    void m10GuideGivesTheBookOrDropsItWhenFullAndUseShowsItsPages() throws IOException {
        start();
        has(run("/blackhole guide", "status"), "[Steve] Here is your Black Hole Guide. Right-click it to read.",
                "hand 1 blackhole:guide_book");
        // "use" reads the guide held in hand. Each "-- page N --" marker is followed by that
        // page's title line.
        has(run("use"), "[Steve] Black Hole Guide by Stargazer", "[Steve] > Make a Black Hole", "-- page 3 --\n[Steve] Black Hole Recipe",
                "-- page 5 --\n[Steve] Void Blade Recipe", "-- page 7 --\n[Steve] Using the Void Blade",
                "-- page 10 --\n[Steve] Black Hole Facts", "-- page 13 --\n[Steve] Commands", "-- page 16 --");
        for (int i = 0; i < 36; i++) run("/blackhole guide"); // 35 more fill the 36 slots, the last one falls
        // The guide that no longer fits drops as an item entity at the player's feet, 0.50,
        // -59.00, 0.50.
        has(run("status"), "minecraft:item at 0.50, -59.00, 0.50 1 blackhole:guide_book");
    }

    @Test
    void m11OnlyOperatorsOwnerAndConsoleMayUseBlackhole() throws IOException {
        start();
        // Alex is neither operator nor owner, so both lines come back as an unknown command. The
        // split count minus one is the number of refusals, which must be 2.
        String out = run("player Alex", "/blackhole spawn", "/blackhole info");
        assertEquals(2, out.split("\\[Alex] Unknown or incomplete command", -1).length - 1, out);
        has(run("console blackhole info", "player Steve", "/blackhole info"), "[server] There are no black holes.",
                "[Steve] There are no black holes.");
    }

    @Test
    void argumentsOutsideTheirBoundsAreRefusedByTheParser() throws IOException {
        start();
        // Each line outside its range is refused: a spawn mass below 0, or a speed outside 0 to
        // 10. Because the refused spawn creates nothing, info still reports no holes.
        has(run("/blackhole spawn -5", "/blackhole speed 11", "/blackhole speed -0.5", "/blackhole info"),
                "[Steve] Double must not be less than 0.0, found -5.0", "[Steve] Double must not be more than 10.0, found 11.0",
                "[Steve] Double must not be less than 0.0, found -0.5", "[Steve] There are no black holes.");
        // The boundary values 0 and 10 are accepted. The check for no "#2" shows the earlier
        // refused spawn left no hole behind.
        String out = run("/blackhole spawn 0", "/blackhole speed 10", "/blackhole info");
        has(out, "[Steve] #1 overworld", "speed: x10.0");
        assertFalse(out.contains("#2"));
    }

    @Test
    void growFeedsOnlyTheHoleNearestThePlayer() throws IOException {
        start();
        // The first hole spawns at z 3. After the teleport to z 20.5 the second appears at z 23,
        // and grow 600 goes to it as the nearer one. Back at z 0.5, grow 50 reaches only the first
        // hole.
        run("/blackhole spawn", "tp 0.5 -59 20.5", "/blackhole spawn", "/blackhole grow 600", "tp 0.5 -59 0.5", "/blackhole grow 50");
        has(run("/blackhole info"), "#1 overworld (0, -58, 3) radius 0.8 mass 50", "#2 overworld (0, -58, 23) radius 2.2 mass 600");
    }

    @Test
    void settingsSurviveARestartOnTheSameWorld() throws IOException {
        start();
        // stop closes the first server but keeps the world folder, so the second start reads the
        // saved hole and settings.
        run("/blackhole spawn", "/blackhole pause", "/blackhole blocks_off", "/blackhole speed 2", "stop");
        start();
        has(run("/blackhole info"), "#1 overworld", "paused: true, eats blocks: false, speed: x2.0");
    }

    @Test
    void m19DataTheGameReads() throws IOException {
        // Collects the display names of items and creative tabs. A dot in a name means a
        // translation key was printed as-is.
        Matcher m = Pattern.compile("(item|creative tab) blackhole:(\\w+) \"(.*)\"").matcher(start());
        // black_hole_visual has no item line of its own. Together with the three items it makes
        // the four model files that are checked.
        List<String> models = new ArrayList<>(List.of("black_hole_visual"));
        while (m.find()) {
            assertFalse(m.group(3).contains("."), "untranslated: " + m.group());
            if (m.group(1).equals("item")) models.add(m.group(2));
        }
        assertEquals(4, models.size());
        for (String id : models) {
            String model = Files.readString(CLASSES.resolve("assets/blackhole/items/" + id + ".json"));
            // Each model must point at a minecraft item or block resource.
            assertTrue(Pattern.compile("\"minecraft:(item|block)/\\w+\"").matcher(model).find(), id);
        }
        // A mass 400 hole, three blocks from a survival player, kills him within 60 ticks.
        has(run("/blackhole spawn 400", "tick 60"), "[all] Steve died: Steve was swallowed by a black hole");
        String book = run("give blackhole:guide_book", "use");
        // Piece 3 of the split is the text after the third page marker, which is expected to be
        // the Black Hole Recipe page.
        assertGridMatches(book.split("-- page ")[3], "singularity");
        assertGridMatches(book.split("-- page ")[5], "void_blade");
    }

    /** The recipe's pattern names, cell by cell, the sprites the book's grid shows ([[name]], or [  ] when empty). */
    static void assertGridMatches(String page, String recipe) throws IOException {
        String json = Files.readString(CLASSES.resolve("data/blackhole/recipe/" + recipe + ".json"));
        // Takes the text from "key" up to "result". This relies on the JSON listing pattern, then
        // key, then result.
        String key = json.substring(json.indexOf("\"key\""), json.indexOf("\"result\"")), pattern = "";
        // Each quoted three-character row of the pattern is appended, which gives nine symbols in
        // row-major order.
        Matcher row = Pattern.compile("\"(.{3})\"").matcher(json.substring(json.indexOf("\"pattern\""), json.indexOf("\"key\"")));
        while (row.find()) pattern += row.group(1);
        List<String> cells = new ArrayList<>();
        // "[[name]]" captures the name, and "[  ]" leaves group 2 null, which stands for an empty
        // cell.
        for (Matcher c = Pattern.compile("\\[(\\[(\\w+)]|  )]").matcher(page); c.find(); ) cells.add(c.group(2));
        assertEquals(9, cells.size(), page);
        assertEquals(9, pattern.length(), json);
        for (int i = 0; i < 9; i++) {
            char c = pattern.charAt(i);
            // A blank in the pattern needs an empty cell. For any other symbol, the key text is
            // cut after that symbol's `"c":` and before the next single-character key, and the
            // cell must name the same minecraft id found there.
            if (c == ' ') assertNull(cells.get(i), page);
            else has(key.split("\"" + c + "\"\\s*:")[1].split("\"\\S\"\\s*:")[0], "\"minecraft:" + cells.get(i) + "\"");
        }
        // The recipe must produce the mod's item of the same name.
        has(json, "\"blackhole:" + recipe + "\"");
    }
}
