/*
 * Checks the world jobs the mod runs as ticks pass. The server is driven by console lines, and the
 * tests also reach straight into BlackHoleEntity fields, the static HoleManager hole list and its
 * WorldState, and the snapshot and state files saved under the world folder. Unlike
 * LoadAndCommandsTest, run never clears the buffer; it slices out only the bytes the current lines
 * added, so output keeps accumulating across restarts within a test. Helpers can place holes with
 * an exact mass and position, and they count entities by their registry id. The tests cover the
 * welcome gift, item use, Void Blade hits, what holes eat or spare, merges, collapse and
 * restoration, restarts, respawn jobs, and the state file round trip.
 */
package com.renlebex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world jobs and the rules they rest on, through the mod as the stand-in server loads it. */
class WorldJobsTest {
    /**
     * Each test gets a new world folder, which is reused when a test starts the server again.
     */
    @TempDir
    Path dir;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    /**
     * Replaced on each start, so after a restart it points to the new server on the same folder.
     */
    private Main c;

    private void start() throws IOException {
        // System.out is not redirected here, so only what the server writes to the given stream is
        // captured.
        c = Main.start(List.of(Path.of("target/classes")), dir, new PrintStream(buf, true, UTF_8));
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) throws IOException {
        // The size before the lines marks where this batch's output begins. For example, with 1200
        // bytes already in buf and 300 added, only bytes 1200 to 1499 are decoded.
        int from = buf.size();
        for (String line : lines) c.run(line);
        return new String(buf.toByteArray(), from, buf.size() - from, UTF_8);
    }

    @AfterEach
    void stop() throws IOException {
        if (c != null && !c.isStopped()) c.run("stop");
    }

    /** The {@code status} line with the block counts. */
    private String blocks() throws IOException {
        return run("status").lines().filter(l -> l.startsWith("[status] blocks")).findFirst().orElseThrow();
    }

    /** The number after {@code name} (e.g. "dirt=", "creatures ") in the text, -1 when absent. */
    private static int num(String text, String name) {
        // Quoting makes names such as "water/lava " match literally. Only the first match counts,
        // so num("[status] blocks {dirt=32}", "dirt=") gives 32.
        Matcher m = Pattern.compile(Pattern.quote(name) + "(\\d+)").matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /**
     * Builds a hole directly rather than by command, so its position and mass are exact. The mass
     * is set before the hole is added to the world.
     */
    private BlackHoleEntity hole(double x, double y, double z, double mass) {
        BlackHoleEntity h = new BlackHoleEntity(BlackHoleMod.BLACK_HOLE, c.server.overworld());
        h.mass = mass;
        h.setPos(x, y, z);
        c.server.overworld().addFreshEntity(h);
        return h;
    }

    private static BlackHoleEntity onlyHole() {
        List<BlackHoleEntity> all = HoleManager.allHoles();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private long count(String type) {
        // Matches the full registry id, such as "minecraft:pig".
        return c.server.overworld().getAllEntities().stream().filter(e -> e.getType().id().toString().equals(type)).count();
    }

    @Test
    void welcomeGivesTheGuideOnceEver() throws IOException {
        start();
        // Up to tick 39 there is no gift. The single extra tick that follows brings it at tick 40.
        assertFalse(run("tick 39").contains("Guide"));
        String out = run("tick 1", "status");
        assertTrue(out.contains("[Steve] You received the Black Hole Guide!"), out);
        assertTrue(out.contains("inventory [1 blackhole:guide_book]"), out);
        assertFalse(run("tick 100").contains("You received"));
        // The gift is tracked per player, so Alex, who has just joined, gets his own copy after 40
        // ticks.
        assertTrue(run("player Alex", "tick 40").contains("[Alex] You received the Black Hole Guide!"));
        run("stop");
        start();
        // After the restart, the record of who already has a guide is read back, and Steve is not
        // given another.
        assertFalse(run("tick 60").contains("You received"));
    }

    @Test
    void singularityOpensAHoleUsingACrystalOnlyInSurvival() throws IOException {
        start();
        // In survival mode, using one of the two crystals leaves one in hand and opens a hole at
        // the same spot /blackhole spawn uses.
        String out = run("give blackhole:singularity 2", "use", "status");
        assertTrue(out.contains("hand 1 blackhole:singularity"), out);
        assertTrue(out.contains("blackhole:black_hole at 0.50, -57.38, 3.50"), out);
        // In creative mode the stack stays at 1, yet a second hole still appears.
        out = run("gamemode creative", "use", "status");
        assertTrue(out.contains("hand 1 blackhole:singularity"), out);
        assertEquals(2, HoleManager.allHoles().size());
    }

    @Test
    void voidBladeHitsAtMostEvery8TicksAndTheSecondHitCollapses() throws IOException {
        start();
        run("gamemode creative", "/blackhole spawn 100", "give blackhole:void_blade");
        BlackHoleEntity h = onlyHole();
        // The second use comes only 7 ticks after the first, so it is ignored and hits stays at 1.
        run("use", "tick 7", "use");
        assertEquals(1, h.hits);
        assertTrue(run("tick 3").contains("stability 50%"));
        // This attack lands 10 ticks after the first hit, which is past the 8-tick wait, so it
        // counts as the second hit and the hole collapses.
        String out = run("attack");
        assertTrue(out.contains("[all] Steve destroyed a black hole! Everything it swallowed is coming back..."), out);
        assertTrue(h.isRemoved());
    }

    @Test
    void livingHoleEatsLandAndWaterSwallowsMobsAndItemsAndShowsTheBar() throws IOException {
        start();
        String before = blocks();
        // The pig and the stack of five stone lie near the spot where the hole will open, in front
        // of the player.
        run("gamemode creative", "tp 6.5 -59 2.5 0 30", "summon pig 6.5 -59 5.5",
                "summon item minecraft:stone 5 7.5 -59 4.5", "/blackhole spawn 400");
        String out = run("tick 200");
        assertTrue(Pattern.compile("\\[Steve bar] Black Hole  radius \\d+\\.\\d  mass \\d+  distance \\d+").matcher(out).find(), out);
        String after = blocks();
        assertTrue(num(after, "grass_block=") < num(before, "grass_block="), after);
        assertTrue(num(after, "dirt=") < num(before, "dirt="), after);
        assertTrue(num(after, "water=") < num(before, "water="), after);
        // Bedrock keeps its full count of 16384.
        assertEquals(16384, num(after, "bedrock="));
        // Every pig and every item entity has been swallowed.
        assertEquals(0, count("minecraft:pig") + count("minecraft:item"));
        String info = run("/blackhole info");
        assertTrue(num(info, "blocks ") > 0 && num(info, "water/lava ") > 0 && num(info, "flying blocks ") > 0, info);
        assertEquals(15, num(info, "creatures "), info);
    }

    @Test
    void touchingHolesBecomeOne() throws IOException {
        start();
        // The merge lands on tick 10, when the bar shows: the swallowed hole is no longer counted there.
        String info = run("gamemode creative", "tick 9", "/blackhole spawn 400", "/blackhole spawn 400", "tick", "/blackhole info");
        assertTrue(info.contains("#1 overworld") && !info.contains("#2 ") && !info.contains("more)"), info);
        assertTrue(num(info, "other holes ") >= 401, info);
    }

    @Test
    void collapseRestoresTheLandAndBringsBackWhatItSwallowed() throws IOException {
        start();
        String before = blocks();
        // After the first hit, tick 8 makes the next use fall exactly 8 ticks later, and that
        // spacing is allowed.
        run("gamemode creative", "summon pig 0.5 -59 4.5", "summon item minecraft:stone 5 1.5 -59 3.5",
                "/blackhole spawn 400", "tick 60", "give blackhole:void_blade", "use", "tick 8");
        // The position is taken before the collapse, because the hole is removed once it
        // collapses.
        Vec3 at = onlyHole().position();
        assertTrue(run("use").contains("[all] Steve destroyed a black hole!"));
        assertTrue(run("tick 100").contains("[all] The world is restored."));
        assertEquals(before, blocks());
        for (Entity e : c.server.overworld().getAllEntities()) {
            if (e.getType().id().getPath().matches("pig|item")) {
                // Swallowed pigs and items come back within 4 blocks horizontally of where the
                // hole stood.
                assertTrue(Math.hypot(e.getX() - at.x, e.getZ() - at.z) <= 4.0, e + " far from " + at);
            }
        }
        assertEquals(1, count("minecraft:pig"));
        // The five stone return as one item entity, just as they were summoned.
        assertEquals(1, count("minecraft:item"));
    }

    @Test
    void holesSettingsRestoresAndRespawnsSurviveARestart() throws IOException {
        start();
        String before = blocks();
        // The two holes spawned on the same spot merge within 40 ticks. The survivor has adopted
        // the other hole and eaten the pig.
        run("gamemode creative", "summon pig 0.5 -59 3.5", "/blackhole spawn 400", "/blackhole spawn 400", "tick 40",
                "/blackhole pause");
        BlackHoleEntity h = onlyHole();
        String key = h.key();
        double mass = h.mass;
        assertEquals(1, h.ateMobs.size());
        assertEquals(1, h.adopted.size());
        run("stop");
        start();
        String info = run("/blackhole info");
        // HoleManager.fmt prints the mass the same way info does, so the strings can be compared.
        assertTrue(info.contains("mass " + HoleManager.fmt(mass)) && info.contains("paused: true"), info);
        h = onlyHole();
        Vec3 at = h.position();
        // A hole keeps its key across a restart.
        assertEquals(key, h.key());
        assertEquals(1, h.ateMobs.size());
        assertEquals(1, h.adopted.size());
        // The paused setting survives as well, so 20 ticks neither unfreeze the hole nor move it.
        assertTrue(run("tick 20").contains("(frozen)"));
        assertEquals(at, h.position());
        // The server stops right after clear. The restore still finishes on the next start, and it
        // brings back both the land and the pig.
        run("/blackhole clear", "stop");
        start();
        assertTrue(run("tick 100").contains("[all] The world is restored."));
        assertEquals(before, blocks());
        assertEquals(1, count("minecraft:pig"));
    }

    @Test
    void protectedBlocksAreKept() throws IOException {
        start();
        ServerLevel level = c.server.overworld();
        // Places a barrier in the ground near where the hole will open.
        level.setBlock(new BlockPos(0, -62, 2), Blocks.BARRIER.defaultBlockState(), 3);
        // Teleporting down to y -63 brings the hole low enough to reach the barrier and the
        // bedrock layer.
        run("gamemode creative", "tp 0.5 -63 0.5", "/blackhole spawn 400", "tick 40");
        String after = blocks();
        assertTrue(num(after, "stone=") < 16383, after);
        assertEquals(16384, num(after, "bedrock="));
        assertEquals(1, num(after, "barrier="));
        // The block next to the barrier was eaten, while the bedrock under it at y -64 remains.
        assertTrue(level.getBlockState(new BlockPos(0, -62, 3)).isAir() && level.getBlockState(new BlockPos(0, -64, 2)).is(Blocks.BEDROCK));
    }

    @Test
    void aSourceEatenTwiceCountsOnce() throws IOException {
        start();
        run("gamemode creative", "tp 6.5 -61 3.5", "/blackhole spawn 400", "tick 5");
        BlackHoleEntity h = onlyHole();
        // The check assumes the world starts with 50 water blocks. 50 minus what remains then
        // equals the sources eaten, and it must match the hole's liquids count.
        assertEquals(50 - num(blocks(), "water="), (int) h.stats.liquids);
        BlockPos p = BlockPos.containing(h.position());
        // Clamps the refill spot into x and z from 4 to 8 at y -60. For example, a hole at x 6
        // keeps 6, and one at x 2 becomes 4.
        BlockPos refill = new BlockPos(Math.max(4, Math.min(8, p.getX())), -60, Math.max(4, Math.min(8, p.getZ())));
        ServerLevel level = c.server.overworld();
        assertTrue(level.getBlockState(refill).isAir());
        // Flags 3 is the same flag value used for the barrier in protectedBlocksAreKept.
        level.setBlock(refill, Blocks.WATER.defaultBlockState(), 3);
        run("tick");
        // One tick is enough for the hole to eat the refilled water again.
        assertTrue(level.getBlockState(refill).isAir());
        // 51 sources have been eaten in all, one of them twice at the same spot.
        assertEquals(50 - num(blocks(), "water="), (int) h.stats.liquids);
    }

    @Test
    void snapshotsAreTakenBeforeEatingAndRestoredNewestFirst() throws IOException {
        start();
        String before = blocks();
        run("gamemode creative");
        // Both holes eat in the same 16-block cell: the later snapshot already lacks what the other ate.
        hole(-10.5, -60, -10.5, 100);
        hole(-4.5, -60, -10.5, 100);
        run("tick 5");
        assertNotEquals(before, blocks());
        // Snapshots are saved under the world's data/blackhole/snapshots folder.
        Path snaps = dir.resolve("data/blackhole/snapshots");
        try (Stream<Path> files = Files.walk(snaps)) {
            // Both holes fall in the same 16-block cell. x -10.5 and -4.5 both divide by 16 and
            // floor to -1, y -60 floors to -4, and z -10.5 to -1. So at least two files name cell
            // (-1, -4, -1).
            assertTrue(files.filter(f -> f.toString().contains("_-1_-4_-1.nbt")).count() >= 2);
        }
        assertTrue(run("/blackhole clear", "tick 20").contains("The world is restored."));
        assertEquals(before, blocks());
        try (Stream<Path> left = Files.list(snaps)) {
            // Every snapshot file is deleted once its restore is done.
            assertEquals(0, left.count());
        }
    }

    @Test
    void mergeGoesToTheHeavierOrOnATieToTheLowerId() throws IOException {
        start();
        run("gamemode creative");
        // a is added before b, so on an equal mass a has the lower id. The two pairs stand 30
        // blocks apart and each merges only with its own partner.
        BlackHoleEntity a = hole(0.5, -40, 20.5, 50), b = hole(0.5, -40, 20.5, 50);
        BlackHoleEntity light = hole(30.5, -40, 20.5, 100), heavy = hole(30.5, -40, 20.5, 400);
        run("tick");
        assertEquals(Set.of(a, heavy), Set.copyOf(HoleManager.allHoles()));
        // The winner's mass comes out as 50 + 50 + 1 = 101, and 400 + 100 + 1 = 501 for the other
        // pair. Its adopted list holds the key of the hole it swallowed.
        assertEquals(101, a.mass);
        assertEquals(List.of(b.key()), a.adopted);
        assertEquals(501, heavy.mass);
        assertEquals(List.of(light.key()), heavy.adopted);
    }

    @Test
    void oneHitHealsAfter100Ticks() throws IOException {
        start();
        run("gamemode creative", "/blackhole spawn 100", "give blackhole:void_blade", "use");
        BlackHoleEntity h = onlyHole();
        String out = run("tick 110");
        assertTrue(out.contains("stability 50%"));
        // Only the last bar line is checked. By then the 50% stability shown earlier has healed
        // away.
        assertFalse(out.substring(out.lastIndexOf("[Steve bar]")).contains("stability"), out);
        out = run("use", "tick 10");
        // With the first hit healed, the next use counts as a first hit again, so the hole
        // survives.
        assertFalse(out.contains("destroyed"), out);
        assertEquals(1, h.hits);
        assertFalse(h.isRemoved());
    }

    @Test
    void playerHitsAddUpWithin200TicksAndStartOverAfter() throws IOException {
        start();
        // Steve is in survival here, and a mass 0 hole is enough to hit him.
        run("/blackhole spawn 0");
        // Ticks one at a time, at most 60 ticks, until the first hit lowers his health from 20.
        for (int i = 0; i < 60 && c.player().getHealth() == 20; i++) run("tick");
        assertTrue(run("status").contains("health 10.0 survival"));
        // Pausing for 200 ticks lets the hit window run out while the hole does nothing.
        run("/blackhole pause", "tick 200", "/blackhole resume");
        String out = run("tick", "status");
        // The first tick after resuming counts as a new first hit, so he is left at 0.5 health and
        // not killed. Twenty more ticks finish him.
        assertTrue(out.contains("health 0.5 survival") && !out.contains("died"), out);
        assertTrue(run("tick 20").contains("[all] Steve died: Steve was swallowed by a black hole"));
    }

    @Test
    void strongMobsAreWoundedNotSwallowed() throws IOException {
        start();
        run("gamemode creative", "summon iron_golem 0.5 -59 3.5", "/blackhole spawn 400", "tick 20");
        Entity golem = c.server.overworld().getAllEntities().stream()
                .filter(e -> e.getType().id().getPath().equals("iron_golem")).findFirst().orElseThrow();
        float health = ((LivingEntity) golem).getHealth();
        // Vanilla iron golems have 100 health, so a value strictly between 0 and 100 means the
        // golem was hurt but not killed. Since ateMobs is empty, it was not swallowed.
        assertTrue(health > 0 && health < 100, "health " + health);
        assertTrue(onlyHole().ateMobs.isEmpty());
    }

    @Test
    void aRespawnWaitsForItsChunk() throws IOException {
        start();
        CompoundTag pig = new CompoundTag();
        pig.putString("id", "minecraft:pig");
        // The job at x 500 lies far from the player, while the one at x 2.5 sits beside him.
        WorldState.Respawn outside = respawn(500, pig), inside = respawn(2.5, pig);
        HoleManager.state.respawns.addAll(List.of(outside, inside));
        run("tick 2");
        // Only the nearby job ran; the far job stays queued, unchanged.
        assertEquals(List.of(outside), HoleManager.state.respawns);
        assertEquals(1, count("minecraft:pig"));
    }

    /**
     * Creates a respawn job in the overworld at (x, -59, 2.5) that carries one mob tag.
     */
    private static WorldState.Respawn respawn(double x, CompoundTag mob) {
        WorldState.Respawn job = new WorldState.Respawn();
        job.dim = "minecraft:overworld";
        job.x = x;
        job.y = -59;
        job.z = 2.5;
        job.mobs.add(mob);
        return job;
    }

    @Test
    void stateFileRoundTripSkipsABadEntry() throws IOException {
        start();
        WorldState s = HoleManager.state;
        UUID id = UUID.randomUUID();
        s.paused = true;
        s.eatBlocks = false;
        s.speed = 2.5;
        // The restoring entries are added out of order to show that load keeps their order.
        s.restoring.addAll(List.of("k2", "k1"));
        CompoundTag pig = new CompoundTag();
        pig.putString("id", "minecraft:pig");
        WorldState.Respawn job = respawn(7, pig);
        job.wait = 33;
        s.respawns.add(job);
        s.gotGuide.add(id);
        s.save();
        Path file = WorldState.folder(c.server).resolve("state.nbt");
        CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        // Puts a string that is not a UUID at the head of the saved gotGuide list. Load must skip
        // it and keep the real id.
        tag.getListOrEmpty("gotGuide").add(0, StringTag.valueOf("not-a-uuid"));
        NbtIo.writeCompressed(tag, file);
        WorldState r = WorldState.load(c.server);
        assertTrue(r.paused && !r.eatBlocks);
        assertEquals(2.5, r.speed);
        assertEquals(List.of("k2", "k1"), List.copyOf(r.restoring));
        assertEquals(Set.of(id), r.gotGuide);
        WorldState.Respawn back = r.respawns.get(0);
        // The wait value is compared as a double, alongside the coordinates.
        assertEquals(List.of(7.0, -59.0, 2.5, 33.0), List.of(back.x, back.y, back.z, (double) back.wait));
        assertEquals(List.of(pig), back.mobs);
    }
}
