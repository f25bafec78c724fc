/*
 * Drives a Bukkit version of the black hole plugin on a console server that loads it from
 * target/classes. A new server is built before each test, and run clears the shared buffer before
 * each batch of console lines. Helpers read the "[status]" output to pick out an entity's line,
 * its x coordinate, and the sum of all listed block counts. The tests cover the enable and disable
 * logs, chunk force-loading, particles, and sounds, then remove, list, help, tab completion,
 * refusing the console, what a hole does to mobs, items, and players in each game mode, the blocks
 * it spares, its per-tick limit on eating, and the chunk area it keeps loaded.
 */
package com.renlebex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.stub.ConsoleServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Plays the plugin's jobs on the stand-in server, loaded from target/classes through its plugin.yml. */
class BlackHolePluginTest {
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        // A new server for each test. Whatever it prints while starting stays in buf until the
        // first run, which lets p1 read the enable message.
        server = new ConsoleServer(new PrintStream(buf, true, UTF_8), List.of(Path.of("target/classes")));
    }

    private String run(String... lines) {
        buf.reset();
        for (String line : lines) {
            server.run(line);
        }
        return buf.toString(UTF_8);
    }

    /** The first printed line that starts with the given text. */
    private static String line(String out, String start) {
        return out.lines().filter(l -> l.startsWith(start)).findFirst()
                .orElseThrow(() -> new AssertionError(start + " in " + out));
    }

    /** The status line of entity #n. */
    private String entity(int n) {
        return line(run("status"), "[status] #" + n + " ");
    }

    private static double x(String entityLine) {
        // Takes the text between " at " and the next space, which is the x value in a status line.
        Matcher m = Pattern.compile(" at (\\S+) ").matcher(entityLine);
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    private int nonAirBlocks() {
        // Adds up every "=number" on the blocks line, so the result is the total of all listed
        // block kinds.
        return Pattern.compile("=(\\d+)").matcher(line(run("status"), "[status] blocks"))
                .results().mapToInt(r -> Integer.parseInt(r.group(1))).sum();
    }

    @Test
    void p1EnableLogs() {
        assertTrue(buf.toString(UTF_8).contains("[INFO] [BlackHole] CoicBlackHoles has been enabled!"));
    }

    @Test
    void p2SpawnForcesChunksShowsParticlesAndPlaysSoundsEvery40Ticks() {
        String out = run("gamemode creative", "/blackhole spawn", "tick 39", "status");
        assertTrue(out.contains("[Steve] Black hole spawned! Run away!"));
        assertTrue(out.contains("[status] force-loaded chunks: 25"));
        assertTrue(line(out, "[status] particles").matches(
                ".*block=\\d+, enchant=\\d+, entity_effect=\\d+, large_smoke=\\d+, portal=\\d+, witch=\\d+}"));
        // Through tick 39 no sound has played yet.
        assertEquals("[status] sounds: {}", line(out, "[status] sounds"));
        // At tick 40 each of the two sounds has played once.
        assertEquals("[status] sounds: {entity_ender_dragon_growl=1, entity_wither_ambient=1}",
                line(run("tick 1", "status"), "[status] sounds"));
    }

    @Test
    void p3RemoveReleasesChunksAndTrackedMobs() {
        run("summon pig 10.5 4 0.5", "gamemode creative", "/blackhole spawn", "tick 1", "status");
        String out = run("/blackhole remove", "tick 1", "status");
        assertTrue(out.contains("[Steve] Removed 1 black hole(s)!"));
        assertTrue(out.contains("[status] force-loaded chunks: 0"));
        assertTrue(out.contains("[status] particles: {}"));
        // Status line #2 is the summoned pig, since the player is #1. It is still alive after the
        // hole is removed.
        assertTrue(line(out, "[status] #2 pig").endsWith("alive, invalid"));
    }

    @Test
    void p4ListNumbersTheHoles() {
        assertEquals("[Steve] There are no active black holes.", run("/blackhole list").strip());
        String out = run("gamemode creative", "/blackhole spawn", "tp 20.5 4 -3.5", "/blackhole spawn",
                "/blackhole list");
        assertTrue(out.contains("[Steve] Black Hole 1: world (0.5, 4.0, 0.5)"));
        assertTrue(out.contains("[Steve] Black Hole 2: world (20.5, 4.0, -3.5)"));
    }

    @Test
    void p5HelpForNoWordHelpAndUnknownWords() {
        String help = run("/blackhole");
        // The help text is five lines long, header included.
        assertEquals(5, help.lines().count());
        assertTrue(help.startsWith("[Steve] === Black Hole Commands ==="));
        assertEquals(help, run("/blackhole help"));
        assertEquals(help, run("/blackhole foo"));
    }

    @Test
    void p6ConsoleIsRefused() {
        assertEquals("[console] Only players can use this command!", run("console blackhole spawn").strip());
    }

    @Test
    void p7TabCompletesTheFirstWordOnly() {
        assertEquals("[tab] spawn, remove, list, help", run("tab blackhole ").strip());
        // After the first word, nothing more is offered.
        assertEquals("[tab] (none)", run("tab blackhole spawn ").strip());
    }

    @Test
    void p8DisableStopsEveryHole() {
        run("gamemode creative", "/blackhole spawn", "tick 1", "status");
        String out = run("stop", "tick 1", "status");
        assertTrue(out.contains("[INFO] [BlackHole] CoicBlackHoles has been disabled!"));
        assertTrue(out.contains("[status] force-loaded chunks: 0"));
        assertTrue(out.contains("[status] particles: {}"));
    }

    @Test
    void mobsInsideTheRadiusDieOthersInRangeArePulledItemsStay() {
        run("gamemode creative", "summon pig 1.5 4 0.5", "summon pig 10.5 4 0.5", "summon item 5.5 4 0.5",
                "/blackhole spawn", "tick 1");
        // Entities are numbered in the order they appear, with the player as #1. The pig one block
        // from the hole dies.
        assertTrue(entity(2).contains("health 0.0, dead"));
        // The pig at x 10.5 is pulled toward the hole but survives.
        assertTrue(x(entity(3)) < 10, entity(3));
        assertTrue(entity(3).endsWith("health 10.0, alive, valid"));
        // The item stays exactly where it was summoned.
        assertTrue(entity(4).startsWith("[status] #4 item at 5.5 4.0 0.5"));
    }

    @Test
    void creativeAndSpectatorPlayersAreLeftAloneOthersArePulledOrKilled() {
        run("gamemode creative", "/blackhole spawn", "tick 5");
        assertTrue(entity(1).contains("health 20.0, alive"));
        run("gamemode spectator", "tp 10.5 4 0.5", "tick 5");
        // A spectator is not pulled at all.
        assertEquals(10.5, x(entity(1)));
        run("gamemode adventure", "tick 1");
        // In adventure mode, one tick is enough to pull him toward the hole.
        assertTrue(x(entity(1)) < 10.5);
        String out = run("gamemode survival", "tp 0.5 4 0.5", "tick 2");
        // In survival mode, standing on the hole kills him within two ticks.
        assertTrue(out.contains("[all] Steve was consumed by a black hole!"));
        assertTrue(entity(1).contains("health 0.0, dead"));
    }

    @Test
    void bedrockIsKept() {
        String out = run("gamemode creative", "tp 0.5 1 0.5", "/blackhole spawn", "tick 60", "status");
        // After 60 ticks, the bedrock and the 32 dirt blocks are still there.
        assertTrue(line(out, "[status] blocks").contains("bedrock=16384, dirt=32"), out);
        // 4 × 16384 = 65536, and the total must fall below that.
        assertTrue(nonAirBlocks() < 4 * 16384);
    }

    @Test
    void aBlockThatMovesIntoAClearedPlaceIsEatenAgain() {
        run("gamemode creative", "/blackhole spawn", "tick 1");
        // This is the block at (0, 3, 0), which the first tick of the hole has already cleared.
        Block grass = Bukkit.getServer().getWorld("world").getBlockAt(0, 3, 0);
        assertEquals(Material.AIR, grass.getType());
        grass.setType(Material.DIRT); // as falling sand or flowing water would
        run("tick 1");
        assertEquals(Material.AIR, grass.getType());
    }

    @Test
    void atMost15BlocksGoInATickWhileTheRadiusIsSmall() {
        run("gamemode creative", "tp 0.5 2 0.5", "/blackhole spawn");
        int before = nonAirBlocks();
        run("tick 1");
        // Each tick removes exactly 15 blocks: first before - 15, then before - 30.
        assertEquals(before - 15, nonAirBlocks());
        run("tick 1");
        assertEquals(before - 30, nonAirBlocks());
    }

    @Test
    void loadedChunksAreResizedEvery100TicksAsTheHoleGrows() {
        run("gamemode creative", "/blackhole spawn", "tick 100");
        assertTrue(run("status").contains("force-loaded chunks: 25"));
        // 100 + 299 = 399 ticks, and still 25 chunks are loaded.
        run("tick 299");
        assertTrue(run("status").contains("force-loaded chunks: 25"));
        run("tick 1");
        // At tick 400 the area grows to 49 chunks, which shows the loaded area is resized on the
        // 100-tick checks.
        assertTrue(run("status").contains("force-loaded chunks: 49"));
    }
}
