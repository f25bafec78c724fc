package com.renlebex;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.OminousItemSpawner;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Moves the black holes, chews up the world and runs the restore.
 *
 * <p>Collapsing a hole brings back what it took: the blocks it ate (from the snapshots
 * taken before eating, see {@link Snapshots}), and the mobs and item stacks it swallowed.
 */
public final class HoleManager {

    static final double START_RADIUS = 0.2;
    static final double GROWTH = 0.08;
    static final double BASE_SPEED = 0.1;       // blocks per tick
    static final double SPEED_PER_RADIUS = 0.02;
    static final double MAX_SPEED = 0.6;

    static final double SWORD_RANGE = 48.0;
    static final int HITS_TO_COLLAPSE = 2;
    static final int PLAYER_HIT_INTERVAL = 20;
    static final int PLAYER_HIT_RESET = 200;

    static final long BLOCK_TIME_NS = 12_000_000L;
    /** Cap on the radius of the sphere that eats blocks. */
    static final double MAX_EAT_RADIUS = 128.0;
    /** Block update flags used when an eaten block is replaced by air. */
    static final int EAT_FLAGS = 307;
    static final int MAX_LIQUID_MEMORY = 200_000;
    static final int MAX_DEBRIS = 48;
    static final int DEBRIS_MAX_AGE = 120;
    static final String DEBRIS_TAG = "blackhole_debris";

    static final int MAX_RESTORED_MOBS = 100;
    static final int MAX_RESTORED_STACKS = 100;

    static TicketType TICKET;

    private static final Set<Block> PROTECTED = Set.of(
            Blocks.BEDROCK, Blocks.BARRIER,
            Blocks.COMMAND_BLOCK, Blocks.CHAIN_COMMAND_BLOCK, Blocks.REPEATING_COMMAND_BLOCK,
            Blocks.STRUCTURE_BLOCK, Blocks.STRUCTURE_VOID, Blocks.JIGSAW,
            Blocks.TEST_BLOCK, Blocks.TEST_INSTANCE_BLOCK);

    private static final Set<BlackHoleEntity> HOLES = new LinkedHashSet<>();
    private static final List<Debris> DEBRIS = new ArrayList<>();
    private static final Map<UUID, Long> LAST_SWORD_USE = new HashMap<>();
    private static final Map<UUID, PlayerHit> PLAYER_HITS = new HashMap<>();
    private static final List<Delayed> DELAYED = new ArrayList<>();

    static WorldState state;
    static Snapshots snapshots;
    static MinecraftServer server;
    static long tick;
    /** Time budget for block eating and snapshots in this tick (~12 ms), shared by all holes. */
    static long tickDeadline;
    static int snapshotsThisTick;
    private static long lastErrorTick = -1000;

    /** A flying chunk of a torn-out block doing the visual rounds before it vanishes into the hole. */
    private static final class Debris {
        final Display.BlockDisplay entity;
        final BlackHoleEntity hole;
        final double mass;
        int age;
        float spin;
        final Vector3f axis;

        Debris(Display.BlockDisplay entity, BlackHoleEntity hole, double mass, Vector3f axis) {
            this.entity = entity;
            this.hole = hole;
            this.mass = mass;
            this.axis = axis;
        }
    }

    /** A task to run once the tick counter reaches {@code at}. */
    private record Delayed(long at, Runnable task) {}

    private HoleManager() {}

    static void serverStarted(MinecraftServer s) {
        server = s;
        tick = 0;
        lastErrorTick = -1000;
        state = WorldState.load(s);
        snapshots = new Snapshots(s);
    }

    static void serverStopped() {
        HOLES.clear();
        DEBRIS.clear();
        LAST_SWORD_USE.clear();
        PLAYER_HITS.clear();
        DELAYED.clear();
        state = null;
        snapshots = null;
        server = null;
    }

    static void entityLoaded(Entity e) {
        if (e instanceof BlackHoleEntity hole) HOLES.add(hole);
        else if (e instanceof Display.BlockDisplay && e.entityTags().contains(DEBRIS_TAG)) {
            // We only spawn and discard these ourselves - a loaded one we don't track is a
            // leftover nobody owns, so it shouldn't be flying around the world.
            boolean known = false;
            // Identity comparison, since only the exact display object we track counts.
            for (Debris d : DEBRIS) known |= d.entity == e;
            if (!known) e.discard();
        }
    }

    static void entityUnloaded(Entity e) {
        if (e instanceof BlackHoleEntity hole) HOLES.remove(hole);
    }

    static void later(int ticks, Runnable task) {
        DELAYED.add(new Delayed(tick + ticks, task));
    }

    static List<BlackHoleEntity> allHoles() {
        // Removed holes are pruned here, and a copy is returned, so callers may discard holes
        // while looping.
        HOLES.removeIf(Entity::isRemoved);
        return new ArrayList<>(HOLES);
    }

    /** True if snapshots were already taken this tick and the time budget has run out. */
    static boolean outOfSnapshotTime() {
        // The first snapshot in a tick is always allowed, so snapshots keep progressing even when
        // the budget is already gone.
        return snapshotsThisTick > 0 && System.nanoTime() > tickDeadline;
    }

    /** Logs an exception instead of swallowing it, at most once per 200 ticks (10 s). */
    static void reportError(Throwable e) {
        // lastErrorTick starts at -1000 on each server start, so its first error is always logged.
        if (tick - lastErrorTick < 200) return;
        lastErrorTick = tick;
        BlackHoleMod.LOGGER.warn("[Black Hole] {}", e.toString(), e);
    }

    static void onServerTick(MinecraftServer s) {
        // Before server start or after server stop there is no state, and the tick counter doesn't
        // advance.
        if (state == null) return;
        tick++;

        if (!DELAYED.isEmpty()) {
            List<Delayed> due = new ArrayList<>();
            // Due tasks are collected and removed before any of them runs, so a task that calls
            // later() doesn't touch the list mid-iteration. A task queued with 0 ticks runs on the
            // next tick.
            DELAYED.removeIf(e -> e.at <= tick && due.add(e));
            for (Delayed d : due) {
                try {
                    d.task.run();
                } catch (RuntimeException e) {
                    reportError(e);
                }
            }
        }

        List<BlackHoleEntity> all = allHoles();
        // The block budget starts after the delayed tasks have run and is shared by every hole in
        // this tick.
        tickDeadline = System.nanoTime() + BLOCK_TIME_NS;
        snapshotsThisTick = 0;
        if (!state.paused) {
            // Order alternates so the time budget doesn't always go to the same hole.
            int first = all.isEmpty() ? 0 : (int) (tick % all.size());
            for (int i = 0; i < all.size(); i++) {
                BlackHoleEntity hole = all.get((first + i) % all.size());
                if (!hole.isRemoved()) {
                    try {
                        updateHole(hole);
                    } catch (RuntimeException e) {
                        reportError(e); // one bad hole must not take down the rest
                    }
                }
            }
            try {
                updateDebris();
            } catch (RuntimeException e) {
                reportError(e);
            }
        }

        // Chunk ticket every second: the hole's area stays loaded when the player walks away.
        if (tick % 20 == 0) {
            for (BlackHoleEntity hole : all) {
                if (hole.isRemoved() || !(hole.level() instanceof ServerLevel level)) continue;
                // Example: radius 40 gives ceil(40/16)+2 = 5 chunks. Radius 0.2 gives 1+2 = 3. The
                // clamp keeps the value between 2 and 5.
                int radius = Mth.clamp((int) Math.ceil(Math.min(hole.radius(), MAX_EAT_RADIUS) / 16.0) + 2, 2, 5);
                level.getChunkSource().addTicketWithRadius(TICKET, ChunkPos.containing(hole.blockPosition()), radius);
            }
        }

        try {
            snapshots.processRestore(s, state, tick);
            processRespawns(s);
        } catch (RuntimeException e) {
            reportError(e);
        }

        if (tick % 10 == 0) {
            try {
                showHud(s, all);
            } catch (RuntimeException e) {
                reportError(e);
            }
        }
        if (tick % 100 == 0) {
            for (BlackHoleEntity h : all) {
                // One hit is healed every 100 ticks (5 s).
                if (h.hits > 0) h.hits--; // a slow heal so random hits don't accumulate
            }
        }
    }

    /** One tick for a single hole: merge, move, eat blocks, pull in entities and players. */
    private static void updateHole(BlackHoleEntity hole) {
        if (!(hole.level() instanceof ServerLevel level)) return;
        Vec3 start = hole.position();
        double radius = hole.radius();

        // Two holes bumping into each other become one - the bigger one swallows the smaller.
        for (BlackHoleEntity other : allHoles()) {
            if (other == hole || other.isRemoved() || other.level() != level) continue;
            // Contact is judged by the radius of the hole being updated, the one that would do the
            // swallowing.
            if (other.position().distanceTo(start) > radius + 0.5) continue;
            // Ties go to the lower entity id. Since every hole runs this check, only one hole in a
            // touching pair ever absorbs the other, whichever hole is processed first.
            boolean otherSwallows = other.mass > hole.mass
                    || (other.mass == hole.mass && other.getId() < hole.getId());
            if (otherSwallows) continue;
            // Each merge adds one extra unit of mass on top of the absorbed hole's own mass.
            hole.mass += other.mass + 1.0;
            hole.stats.holes += other.mass + 1.0;
            // The absorbed hole's key and its own adopted keys are carried over, so collapsing
            // this hole also restores the terrain they ate.
            hole.adopted.add(other.key());
            hole.adopted.addAll(other.adopted);
            for (CompoundTag t : other.ateMobs) hole.remember(hole.ateMobs, t);
            for (CompoundTag t : other.ateItems) hole.remember(hole.ateItems, t);
            removeDebrisOf(other);
            other.discard();
            HOLES.remove(other);
            playSound(level, SoundEvents.ENDERMAN_TELEPORT, start, 4f, 0.3f);
        }
        // Re-read after merging, since the hole's mass may have grown.
        radius = hole.radius();

        // Drift toward the nearest player.
        Vec3 pos = start;
        ServerPlayer target = findTarget(level, start);
        if (target != null) {
            Vec3 tl = target.position();
            // The aim point is 0.3 below the feet plus up to 1.2. Radius 0.2 aims 0.1 below the
            // feet. Radius 1.2 or more aims 0.9 above them.
            double ty = tl.y - 0.3 + Math.min(radius, 1.2); // aim a bit higher than the feet
            double dx = tl.x - start.x, dy = ty - start.y, dz = tl.z - start.z;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist > 0.05) {
                // Example: radius 10 gives 0.1 + 0.2 = 0.3 blocks per tick before the speed
                // multiplier. MAX_SPEED is reached at radius 25.
                double speed = Math.min(BASE_SPEED + SPEED_PER_RADIUS * radius, MAX_SPEED) * state.speed;
                // The step never exceeds the remaining distance, so the hole doesn't overshoot the
                // target.
                double step = Math.min(speed, dist);
                double ny = Mth.clamp(start.y + dy / dist * step, level.getMinY() + 0.5, level.getMaxY() + 0.5);
                Vec3 next = new Vec3(start.x + dx / dist * step, ny, start.z + dz / dist * step);
                // Never move into an unloaded chunk.
                if (step > 0 && level.hasChunkAt(BlockPos.containing(next))) {
                    hole.setPos(next);
                    pos = next;
                }
            }
        }

        double gained = 0;

        // Terrain inside the sphere is eaten. A section without a snapshot isn't eaten this tick.
        if (state.eatBlocks) gained += eatBlocks(hole, level, pos, Math.min(radius + 0.5, MAX_EAT_RADIUS));

        // The pull range grows with the radius.
        double pullRadius = radius * 3.0 + 4.0;

        // Tear a few surface blocks out within the pull range and fling them into the hole as debris.
        if (state.eatBlocks) {
            try {
                // Example: radius 2 gives 0.4, a single 40% roll. Radius 10 gives 1.6, one sure
                // tear plus a 60% roll. The 3-per-tick cap is reached at radius ≈ 19.3.
                double tears = Math.min(0.1 + radius * 0.15, 3.0); // blocks per tick, fractional part rolls a die
                for (double t = tears; t > 0; t--) {
                    if (t >= 1 || level.getRandom().nextDouble() < t) tearBlock(hole, level, pos, radius, pullRadius);
                }
            } catch (RuntimeException e) {
                reportError(e);
            }
        }
        double eatRadius = radius + 0.5;
        boolean swallowedSomething = false;
        AABB area = new AABB(pos, pos).inflate(pullRadius);
        for (Entity e : level.getEntities((Entity) null, area, HoleManager::isPullable)) {
            try {
                if (e.isRemoved()) continue;
                if (e instanceof ServerPlayer p) {
                    if (p.position().distanceTo(pos) <= pullRadius) affectPlayer(p, hole, level, pos, radius, pullRadius);
                    continue;
                }
                Vec3 el = e.position();
                if (el.distanceTo(pos) > pullRadius) continue;
                // The 0.4 offset aims at the entity's body rather than its feet.
                double dx = pos.x - el.x, dy = pos.y - (el.y + 0.4), dz = pos.z - el.z;
                double d = Math.max(0.001, Math.sqrt(dx * dx + dy * dy + dz * dz));
                // Entities are swallowed slightly outside the eat sphere, within eatRadius + 0.4
                // of the hole's center.
                if (d <= eatRadius + 0.4) {
                    double m = swallowEntity(e, hole, level, radius);
                    if (m > 0) {
                        gained += m;
                        hole.stats.creatures += m;
                        swallowedSomething = true;
                    }
                } else {
                    // The pull is weakest at the edge and grows toward the center.
                    double u = d / pullRadius;
                    // Example at radius 4 and u=0.5: min(0.11, 0.45) × 0.5^1.3 ≈ 0.045, plus 0.01
                    // gives ≈ 0.055. The 0.01 floor keeps a pull even at the very edge. The 0.45
                    // cap is reached at radius ≈ 26.7.
                    double f = Math.min(0.05 + 0.015 * radius, 0.45) * Math.pow(1.0 - u, 1.3) + 0.01;
                    // Soft lift so things don't drag along the floor.
                    double lift = dy > -1.0 ? 0.045 * (1.0 - u) : 0.0;
                    e.push(dx / d * f, dy / d * f + lift, dz / d * f);
                }
            } catch (RuntimeException err) {
                reportError(err); // one bad entity must not stop the pull
            }
        }
        if (swallowedSomething) playSound(level, SoundEvents.ENDERMAN_TELEPORT, pos, 1.5f, 0.5f);

        if (gained > 0) hole.mass += gained;
        radius = hole.radius();
        hole.updateLooks(radius, false);

        // Portal specks drifting into the hole.
        int specks = Math.min(6, 2 + (int) Math.floor(radius));
        for (int i = 0; i < specks; i++) {
            Vec3 o = randomUnit(level);
            double rr = radius * 1.8 + 1.5;
            spawnSuck(level, pos.add(o.scale(rr)), pos, radius, null);
        }
        if (tick % 40 == 0) {
            playSound(level, SoundEvents.PORTAL_AMBIENT, pos,
                    (float) Mth.clamp(0.4 + radius * 0.1, 0.4, 6.0),
                    (float) Mth.clamp(0.9 - radius * 0.02, 0.3, 0.9));
        }
    }

    private static boolean isPullable(Entity e) {
        // Entities riding a player are left alone, so they aren't torn off their rider.
        return !(e instanceof BlackHoleEntity || e instanceof Display || e instanceof Marker
                || e instanceof Interaction) && !e.isSpectator() && !e.isRemoved()
                && !(e instanceof LivingEntity le && le.isPassenger() && le.getVehicle() instanceof Player);
    }

    /**
     * Nearest living, non-spectator player in the same level. This is null when there is none.
     */
    private static ServerPlayer findTarget(ServerLevel level, Vec3 c) {
        ServerPlayer best = null;
        double bestD = Double.MAX_VALUE;
        for (ServerPlayer p : level.players()) {
            if (p.isSpectator() || !p.isAlive()) continue;
            double d = p.position().distanceToSqr(c);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Eats the blocks inside the sphere section by section, resuming from the hole's cursor
     * and stopping once the tick's time budget runs out, so a big sphere takes several ticks
     * instead of stalling the server.
     */
    private static double eatBlocks(BlackHoleEntity hole, ServerLevel level, Vec3 c, double eatR) {
        int minX = Mth.floor(c.x - eatR), maxX = Mth.floor(c.x + eatR);
        int minY = Math.max(Mth.floor(c.y - eatR), level.getMinY());
        int maxY = Math.min(Mth.floor(c.y + eatR), level.getMaxY());
        int minZ = Mth.floor(c.z - eatR), maxZ = Mth.floor(c.z + eatR);
        if (minY > maxY) return 0;

        // A shift by 4 is floor division by 16, so negative block coordinates land in the right
        // section. For example, -1 >> 4 is -1, not 0.
        int sx0 = minX >> 4, sy0 = minY >> 4, sz0 = minZ >> 4;
        int nx = (maxX >> 4) - sx0 + 1;
        int ny = (maxY >> 4) - sy0 + 1;
        int nz = (maxZ >> 4) - sz0 + 1;
        int total = nx * ny * nz;
        // A cursor left over from a larger box can point past the end. It restarts at 0. Example:
        // a box of 4x4x4 = 64 sections shrinking to 27 sections.
        if (hole.cursor >= total || hole.cursor < 0) hole.cursor = 0;

        double r2 = eatR * eatR;
        double eaten = 0;
        int specks = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The condition done <= 0 lets the first section through even when the shared budget is
        // already spent, so every hole eats at least one section per tick and none of them
        // starves.
        for (int done = 0; done < total && (done <= 0 || System.nanoTime() <= tickDeadline); done++) {
            int idx = hole.cursor;
            // The cursor moves on before the section is processed, so a section that is skipped or
            // finished isn't visited again until the whole box has been cycled.
            hole.cursor = (hole.cursor + 1) % total;
            // Index layout: x varies fastest, then y, then z. Example with nx=3 and ny=2: idx 7
            // gives x offset 1, y offset (7/3)%2 = 0 and z offset 7/6 = 1.
            int sx = sx0 + idx % nx;
            int sy = sy0 + (idx / nx) % ny;
            int sz = sz0 + idx / (nx * ny);

            // Skip sections whose box lies entirely outside the sphere.
            double ex = Math.max(Math.max(sx * 16 - c.x, c.x - (sx * 16 + 16)), 0);
            double ey = Math.max(Math.max(sy * 16 - c.y, c.y - (sy * 16 + 16)), 0);
            double ez = Math.max(Math.max(sz * 16 - c.z, c.z - (sz * 16 + 16)), 0);
            if (ex * ex + ey * ey + ez * ez > r2) continue;

            // Never load or generate a chunk just to eat there: only loaded, ticking chunks.
            if (!level.shouldTickBlocksAt(ChunkPos.pack(sx, sz))) continue;
            LevelChunk chunk = level.getChunkSource().getChunkNow(sx, sz);
            if (chunk == null) continue;
            int sectionIndex = chunk.getSectionIndexFromSectionY(sy);
            if (sectionIndex < 0 || sectionIndex >= chunk.getSections().length) continue;
            LevelChunkSection section = chunk.getSection(sectionIndex);
            if (section.hasOnlyAir()) continue;

            boolean saved = false; // the snapshot is taken once per section, not for every block
            int x0 = Math.max(sx * 16, minX), x1 = Math.min(sx * 16 + 15, maxX);
            int y0 = Math.max(sy * 16, minY), y1 = Math.min(sy * 16 + 15, maxY);
            int z0 = Math.max(sz * 16, minZ), z1 = Math.min(sz * 16 + 15, maxZ);
            for (int y = y0; y <= y1; y++) {
                double dy = (y + 0.5) - c.y;
                for (int z = z0; z <= z1; z++) {
                    double dz = (z + 0.5) - c.z;
                    double dyz = dy * dy + dz * dz;
                    // Whole rows outside the sphere are skipped before the x loop.
                    if (dyz > r2) continue;
                    for (int x = x0; x <= x1; x++) {
                        double dx = (x + 0.5) - c.x;
                        if (dx * dx + dyz > r2) continue;
                        BlockState s = section.getBlockState(x & 15, y & 15, z & 15);
                        if (s.isAir()) continue;
                        Block b = s.getBlock();
                        if (PROTECTED.contains(b)) continue;
                        boolean liquid = b instanceof LiquidBlock || s.is(Blocks.BUBBLE_COLUMN);
                        // Only liquid sources are removed. Flowing liquid is left alone.
                        if (liquid && !s.getFluidState().isSource()) continue;
                        // No snapshot - no destruction: anything removed here can be put back.
                        // If the section couldn't be recorded, resume from it later.
                        if (!saved) {
                            // When the section can't be snapshotted, nothing in it has been
                            // removed yet. The cursor goes back to this section so the next tick
                            // retries it rather than skipping it.
                            if (!snapshots.ensureCell(hole, level, sx, sy, sz)) {
                                hole.cursor = idx;
                                return eaten;
                            }
                            saved = true;
                        }
                        pos.set(x, y, z);
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), EAT_FLAGS);
                        if (liquid) {
                            // Each liquid position counts once.
                            if (hole.liquidSeen.size() >= MAX_LIQUID_MEMORY) hole.liquidSeen.clear();
                            if (hole.liquidSeen.add(pos.asLong())) {
                                eaten += 1;
                                hole.stats.liquids += 1;
                            }
                        } else {
                            eaten += 1;
                            hole.stats.blocks += 1;
                            // A few specks fly from eaten blocks into the hole, at most 4 per tick.
                            if (specks < 4 && level.getRandom().nextFloat() < 0.08f) {
                                specks++;
                                spawnSuck(level, Vec3.atCenterOf(pos), c, hole.radius(), null);
                            }
                        }
                    }
                }
            }
        }
        return eaten;
    }

    /**
     * Tears the topmost solid block of a random column in the pull range out of the ground
     * and sends it flying to the hole as a block display.
     */
    private static void tearBlock(BlackHoleEntity hole, ServerLevel level, Vec3 center, double radius, double pullRadius) {
        if (DEBRIS.size() >= MAX_DEBRIS) return;
        // A random spot in the ring between the hole and the edge of the pull range; its chunk has to be loaded.
        double angle = level.getRandom().nextDouble() * Math.PI * 2;
        // The distance lies in [radius+1, pullRadius). The span pullRadius - radius - 1 = 2·radius
        // + 3 is never negative.
        double dist = radius + 1.0 + level.getRandom().nextDouble() * (pullRadius - radius - 1.0);
        int x = Mth.floor(center.x + Math.cos(angle) * dist);
        int z = Mth.floor(center.z + Math.sin(angle) * dist);
        if (!level.shouldTickBlocksAt(ChunkPos.pack(x >> 4, z >> 4))) return;
        LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        if (chunk == null) return;

        // The topmost solid block in the column within the hole's height band: a hole floating in the air still tears blocks from the surface.
        int top = Math.min(Mth.floor(center.y + pullRadius), level.getMaxY());
        int bottom = Math.max(Mth.floor(center.y - pullRadius), level.getMinY());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top, z);
        BlockState found = null;
        for (int y = top; y >= bottom; y--) {
            pos.setY(y);
            BlockState s = chunk.getBlockState(pos);
            if (s.isAir()) continue;
            // The column goes into liquid - nothing is torn out there.
            if (!s.getFluidState().isEmpty() && s.getBlock() instanceof LiquidBlock) return;
            // Blocks without collision, such as plants, are passed over, and the search continues
            // downward.
            if (!s.getCollisionShape(level, pos).isEmpty()) {
                found = s;
                break;
            }
        }
        if (found == null) return;
        Block b = found.getBlock();
        if (PROTECTED.contains(b)) return;
        Vec3 at = Vec3.atCenterOf(pos);
        // The column lies inside the horizontal ring, but the block found may still be out of
        // range vertically. This checks the real 3D distance.
        if (at.distanceToSqr(center) > pullRadius * pullRadius) return;

        // Only this single block is snapshotted. Without a snapshot the block stays in place.
        if (!snapshots.ensureBox(hole, level, pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ())) return;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), EAT_FLAGS);
        spawnDebris(level, at, hole, found, 1.0);
    }

    // ---------- Flying debris: a torn-out block doing the visual rounds before it's swallowed. ----------

    private static void spawnDebris(ServerLevel level, Vec3 at, BlackHoleEntity hole, BlockState block, double mass) {
        Display.BlockDisplay d = new Display.BlockDisplay(EntityTypes.BLOCK_DISPLAY, level);
        d.setBlockState(block);
        d.setPos(at);
        d.setPosRotInterpolationDuration(2);
        d.addTag(DEBRIS_TAG);

        // Every chunk tumbles around its own random axis.
        Vector3f axis = new Vector3f(level.getRandom().nextFloat() - 0.5f, level.getRandom().nextFloat() - 0.5f, level.getRandom().nextFloat() - 0.5f);
        // A near-zero axis can't be normalized, so it falls back to straight up.
        if (axis.lengthSquared() < 1.0E-4f) axis.set(0, 1, 0);
        axis.normalize();
        Debris debris = new Debris(d, hole, mass, axis);
        debris.spin = level.getRandom().nextFloat() * 6.28f;
        setDebrisTransform(d, debris.spin, axis, 0);

        DEBRIS.add(debris);
        // If the world rejects the display, it is not tracked.
        if (!level.addFreshEntity(d)) DEBRIS.remove(debris);
    }

    private static void setDebrisTransform(Display.BlockDisplay d, float angle, Vector3f axis, int duration) {
        float scale = 0.75f;
        Quaternionf rot = new Quaternionf().rotationAxis(angle, axis);
        // The offset is rotated with the cube, so the 0.75-scaled cube stays centered on the
        // entity while it spins.
        Vector3f shift = rot.transform(new Vector3f(-0.5f * scale, -0.5f * scale, -0.5f * scale));
        d.setTransformation(new Transformation(shift, rot, new Vector3f(scale, scale, scale), null));
        d.setTransformationInterpolationDuration(duration);
        d.setTransformationInterpolationDelay(0);
    }

    private static void updateDebris() {
        Iterator<Debris> it = DEBRIS.iterator();
        while (it.hasNext()) {
            Debris d = it.next();
            Display.BlockDisplay e = d.entity;
            if (e.isRemoved()) {
                it.remove();
                continue;
            }
            d.age++;
            BlackHoleEntity hole = d.hole;
            // A hole in another dimension can't pull its debris, so the chunk is dropped.
            if (hole.isRemoved() || d.age > DEBRIS_MAX_AGE || hole.level() != e.level()) {
                // The hole is gone or the chunk flew too long - otherwise it would hang in the air forever.
                e.discard();
                it.remove();
                continue;
            }
            double radius = hole.radius();
            Vec3 c = hole.position();
            Vec3 p = e.position();
            double dx = c.x - p.x, dy = c.y - p.y, dz = c.z - p.z;
            double dist = Math.max(0.001, Math.sqrt(dx * dx + dy * dy + dz * dz));
            if (dist <= radius * 0.8 + 0.3) {
                // Swallowed: mass and stats are credited to the hole that tore it out.
                hole.mass += d.mass;
                hole.stats.flying += d.mass;
                e.discard();
                it.remove();
                continue;
            }
            // Accelerates with age, capped by a limit that grows with the radius.
            double speed = Math.min(0.06 + d.age * 0.012, 0.9 + radius * 0.04);
            double step = Math.min(speed, dist);
            double hd = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
            // A sideways swirl: a tangential component, so chunks spiral in instead of flying straight.
            double swirl = step * 0.7;
            double lift = d.age < 8 ? 0.12 : 0.0; // a short upward jerk right after being torn out
            Vec3 next = new Vec3(
                    p.x + dx / dist * step - dz / hd * swirl,
                    p.y + dy / dist * step + lift,
                    p.z + dz / dist * step + dx / hd * swirl);
            if (!e.level().hasChunkAt(BlockPos.containing(next))) {
                // Never fly into an unloaded chunk.
                e.discard();
                it.remove();
                continue;
            }
            e.setPos(next);
            // The display is rotated every 4 ticks with a 4-tick interpolation, so the spin looks
            // continuous between updates.
            if (d.age % 4 == 0) {
                d.spin += 0.9f;
                setDebrisTransform(e, d.spin, d.axis, 4);
            }
        }
    }

    private static void removeDebrisOf(BlackHoleEntity hole) {
        Iterator<Debris> it = DEBRIS.iterator();
        while (it.hasNext()) {
            Debris d = it.next();
            if (d.hole == hole) {
                d.entity.discard();
                it.remove();
            }
        }
    }

    // ---------- Mobs, items, players ----------

    /** What gets sucked in but is not brought back on restore. */
    private static boolean notRestored(Entity e) {
        return e instanceof Projectile || e instanceof ExperienceOrb || e instanceof FallingBlockEntity
                || e instanceof LightningBolt || e instanceof PrimedTnt || e instanceof AreaEffectCloud
                || e instanceof BlockAttachedEntity || e instanceof EyeOfEnder || e instanceof OminousItemSpawner;
    }

    /** Weak mobs are eaten, strong ones are wounded instead of being swallowed. */
    private static double swallowEntity(Entity e, BlackHoleEntity hole, ServerLevel level, double radius) {
        double mass = 1.0;
        List<CompoundTag> record = null; // nothing worth bringing back -> null
        if (e instanceof LivingEntity living) {
            // Example at radius 2: anything with more than 18 health survives and takes 9 damage
            // every 10 ticks.
            if (living.getHealth() > radius * 8.0 + 2.0) {
                if (tick % 10 == 0) {
                    living.hurtServer(level, damageSource(level, hole), (float) (1.0 + radius * 4.0));
                }
                return 0; // it survives - not swallowed
            }
            // Mass is the maximum health, with a floor of 1, not the current health.
            mass = Math.max(1.0f, living.getMaxHealth());
            record = notRestored(e) ? null : hole.ateMobs;
        } else if (e instanceof ItemEntity item) {
            mass = item.getItem().getCount();
            record = hole.ateItems;
        } else if (!notRestored(e)) {
            record = hole.ateMobs;
        }

        if (record != null) {
            CompoundTag tag = saveEntity(e, level);
            if (tag != null) hole.remember(record, tag);
        }
        e.ejectPassengers(); // the passenger stays in the world, not inside the hole
        e.discard();
        return mass;
    }

    /** Full entity NBT, stripped of the fields that don't survive a round-trip (UUID, speed, timers). */
    private static CompoundTag saveEntity(Entity e, ServerLevel level) {
        try {
            TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            if (!e.saveAsPassenger(out)) return null; // the entity can't be saved - nothing to record
            CompoundTag tag = out.buildResult();
            // Passengers are dropped because they were ejected and stay in the world, so restoring
            // them would duplicate them.
            for (String k : new String[] {
                    "UUID", "Passengers", "Pos", "Motion", "Age", "PickupDelay", "fall_distance", "Fire", "leash"}) {
                tag.remove(k);
            }
            return tag;
        } catch (RuntimeException ex) {
            reportError(ex);
            return null;
        }
    }

    /** Deaths "by the black hole": the hole is named as the cause, so the death message is clear. */
    static DamageSource damageSource(ServerLevel level, BlackHoleEntity hole) {
        Holder<DamageType> type = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(BlackHoleMod.BLACK_HOLE_DAMAGE);
        return new DamageSource(type, hole);
    }

    /**
     * How many hits a player took in a row and when the last one landed; the count starts
     * over when more than {@link #PLAYER_HIT_RESET} ticks pass between hits.
     */
    private record PlayerHit(int count, long lastTick) {}

    private static void hitPlayer(ServerPlayer p, BlackHoleEntity hole, ServerLevel level) {
        PlayerHit prev = PLAYER_HITS.get(p.getUUID());
        if (prev != null && tick - prev.lastTick < PLAYER_HIT_INTERVAL) return; // no more than one hit per second
        // Hits less than 200 ticks apart add up. Example: hits at ticks 100 and 150 make count 2,
        // which kills. Hits at 100 and 400 start over at 1.
        int count = prev != null && tick - prev.lastTick < PLAYER_HIT_RESET ? prev.count + 1 : 1;
        PLAYER_HITS.put(p.getUUID(), new PlayerHit(count, tick));
        DamageSource source = damageSource(level, hole);
        if (count >= HITS_TO_KILL_PLAYER) {
            // Enough hits in a row: the player dies.
            PLAYER_HITS.remove(p.getUUID());
            p.hurtServer(level, source, 100000.0F);
            // Mass and stats are credited only if the hit actually left the player dead or dying.
            if (p.isDeadOrDying()) {
                hole.mass += 50;
                hole.stats.players += 50;
            }
            return;
        }
        // On a non-lethal hit, health drops to about half of max, is never raised, and never goes
        // below 1.5. Example at 20/20: max(1.5, 20-10+1) = 11, then the 1-point hit follows. At
        // 5/20 health it is set to 1.5.
        p.setHealth(Math.min(p.getHealth(), Math.max(1.5F, p.getHealth() - p.getMaxHealth() / 2.0F + 1)));
        p.hurtServer(level, source, 1.0F);
    }

    private static void affectPlayer(ServerPlayer p, BlackHoleEntity hole, ServerLevel level, Vec3 pos, double radius, double pullRadius) {
        if (p.isSpectator() || !p.isAlive()) return;
        Vec3 pl = p.position();
        double dx = pos.x - pl.x, dy = pos.y - (pl.y + 0.9), dz = pos.z - pl.z;
        double d = Math.max(0.001, Math.sqrt(dx * dx + dy * dy + dz * dz));
        // d is measured from the body middle while the range check used the feet, so u can exceed
        // 1. It is clamped to keep 1-u from going negative.
        double u = Math.min(1.0, d / pullRadius);

        // Damage only near the core; creative players are left alone.
        if (d <= radius + 1.0 && !p.isCreative()) {
            try {
                hitPlayer(p, hole, level);
            } catch (RuntimeException e) {
                reportError(e);
            }
        }

        // Applied every third tick, and not within 0.6 blocks of the center, so the player isn't
        // flung back and forth across the core.
        if (tick % 3 == 0 && d > 0.6) {
            // Pull speed grows with the radius and toward the core, but is capped at 1.5.
            double s = Math.min(0.08 + 0.03 * radius, 1.5) * Math.pow(1.0 - u, 1.3);
            if (s > 0.01) {
                double hd = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
                // Lift that grows toward the hole, so the player is drawn up rather than dragged along the floor.
                double lift = dy > -1.0 ? 0.12 * (1.0 - u) : 0.0;
                Vec3 v = p.getDeltaMovement();
                // Horizontal pull is divided by the horizontal distance, so it stays at full
                // strength however far above or below the hole the player is. Half of the existing
                // horizontal velocity is kept, and vertical speed stays within -0.6..0.8.
                p.setDeltaMovement(v.x * 0.5 + dx / hd * s, Mth.clamp(dy / d * s + lift, -0.6, 0.8), v.z * 0.5 + dz / hd * s);
                p.syncVelocity = true; // send the velocity to the client directly
            }
        }

        // Portal particles around the player flying into the hole, so the pull is visible.
        if (radius > 6.0 && level.getRandom().nextFloat() < 0.5f) {
            Vec3 o = randomUnit(level);
            Vec3 from = new Vec3(pl.x + o.x * 6.0, pl.y + 1.0 + o.y * 4.0, pl.z + o.z * 6.0);
            spawnSuck(level, from, pos, radius, p);
        }
    }

    /** A "sucked in" effect: a particle flies from the given point toward the center and curves around it. */
    private static void spawnSuck(ServerLevel level, Vec3 from, Vec3 center, double radius, ServerPlayer only) {
        Vec3 toCenter = center.subtract(from);
        double d = toCenter.length();
        if (d < 0.01) return;
        // The particle travels from its start to just short of the rim, at least 0.15 and at most
        // 8 blocks.
        double travel = Math.min(Math.max(0.15, d - radius * 0.9), 8.0);
        double hd = Math.max(0.001, Math.sqrt(toCenter.x * toCenter.x + toCenter.z * toCenter.z));
        // Direction = the direction to the center + a sideways bend, so the particle swirls instead of flying straight.
        Vec3 dir = new Vec3(toCenter.x / d - toCenter.z / hd * 0.35, toCenter.y / d, toCenter.z / d + toCenter.x / hd * 0.35).normalize();
        Vec3 end = from.add(dir.scale(travel));
        Vec3 off = from.subtract(end); // portal particles travel from end + offset back to end
        if (only != null) {
            // force=true: the player sees it even with particles turned down.
            level.sendParticles(only, ParticleTypes.PORTAL, true, false, end.x, end.y, end.z, 0, off.x, off.y - 1.0, off.z, 1.0);
        } else {
            // Particles are forced only for holes with a radius over 8.
            level.sendParticles(ParticleTypes.PORTAL, radius > 8.0, false, end.x, end.y, end.z, 0, off.x, off.y - 1.0, off.z, 1.0);
        }
    }

    // ---------- Sounds and particles ----------

    /** Hole sounds all go through here, in the hostile category. */
    static void playSound(ServerLevel level, SoundEvent sound, Vec3 at, float volume, float pitch) {
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.HOSTILE, volume, pitch);
    }

    private static Vec3 randomUnit(ServerLevel level) {
        // A uniform height plus a uniform angle gives points spread evenly over the unit sphere.
        double z = level.getRandom().nextDouble() * 2.0 - 1.0;
        double a = level.getRandom().nextDouble() * Math.PI * 2;
        double s = Math.sqrt(1.0 - z * z);
        return new Vec3(s * Math.cos(a), z, s * Math.sin(a));
    }

    /**
     * Force is true: the particle is sent to players even with reduced particle settings,
     * otherwise a player standing right next to it might see nothing.
     */
    private static void beamParticle(ServerLevel level, ParticleOptions particle, Vec3 at) {
        level.sendParticles(particle, true, false, at.x, at.y, at.z, 1, 0, 0, 0, 0);
    }

    private static final DustParticleOptions BEAM =
            new DustParticleOptions(0x4FD8FF, 1.6f); // light blue

    // ---------- Info bar ----------

    /** 8000000 -> "8.00M" - the HUD is not cluttered with long numbers. */
    static String fmt(double n) {
        // Examples: 12345 gives "12.3K", 9999 gives "9999", and 2.5e6 gives "2.50M".
        if (n >= 1e12) return String.format("%.2fT", n / 1e12);
        if (n >= 1e9) return String.format("%.2fB", n / 1e9);
        if (n >= 1e6) return String.format("%.2fM", n / 1e6);
        if (n >= 10_000) return String.format("%.1fK", n / 1e3);
        return Long.toString(Math.round(n));
    }

    private static void showHud(MinecraftServer s, List<BlackHoleEntity> all) {
        // Shown in green while a restore is running.
        String restoring = state.restoring.isEmpty() ? "" : "§aRestoring the world...";
        for (ServerPlayer p : s.getPlayerList().getPlayers()) {
            BlackHoleEntity nearest = null;
            double nearestDist = Double.MAX_VALUE;
            int elsewhere = 0;
            for (BlackHoleEntity hole : all) {
                if (hole.isRemoved()) continue;
                // A hole in another dimension has no meaningful distance: it is only counted.
                if (hole.level() != p.level()) {
                    elsewhere++;
                    continue;
                }
                double d = hole.position().distanceTo(p.position());
                if (d < nearestDist) {
                    nearestDist = d;
                    nearest = hole;
                }
            }

            final String text;
            // Holes in other dimensions count toward "more" as well; holes swallowed this tick don't.
            int others = (int) all.stream().filter(h -> !h.isRemoved()).count() - (nearest != null ? 1 : 0);
            if (nearest != null) {
                double radius = nearest.radius();
                String t = String.format("§5Black Hole§r  §7radius §f%.1f§7  mass §f%s§7  distance §f%d",
                        radius, fmt(nearest.mass), Math.round(nearestDist));
                if (nearest.hits > 0) {
                    // Integer percent - no fractions.
                    double left = Math.max(0.0, 1.0 - nearest.hits / (double) HITS_TO_COLLAPSE);
                    t += "§7  stability §b" + Math.round(left * 100) + "%";
                }
                if (others > 0) t += "§7  (+" + others + " more)";
                if (!restoring.isEmpty()) t += "  " + restoring;
                text = t;
            } else if (elsewhere > 0) {
                String t = "§5Black Hole§r  §7" + elsewhere + " in another dimension";
                if (!restoring.isEmpty()) t += "  " + restoring;
                text = t;
            } else if (!restoring.isEmpty()) {
                text = restoring;
            } else {
                continue; // no holes and no restore: nothing to show
            }
            final String out = state.paused ? text + "  §b(frozen)" : text;
            p.sendSystemMessage(Component.literal(out), true);
        }
    }

    // ---------- Sword ----------

    static final int SWORD_COOLDOWN = 8;
    static final int HITS_TO_KILL_PLAYER = 2;

    /**
     * Fires a beam along the player's look direction; the nearest hole whose sphere the beam
     * hits within {@link #SWORD_RANGE} takes a hit.
     */
    static void fireSword(ServerPlayer player) {
        Long last = LAST_SWORD_USE.get(player.getUUID());
        // Uses of the sword are at least 8 ticks apart.
        if (last != null && tick - last < SWORD_COOLDOWN) return;
        LAST_SWORD_USE.put(player.getUUID(), tick);

        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();

        BlackHoleEntity target = null;
        double targetDist = Double.MAX_VALUE;
        for (BlackHoleEntity hole : allHoles()) {
            if (hole.level() != level) continue;
            double r = hole.radius() + 0.5;
            Vec3 o = hole.position().subtract(eye);
            // Ray-sphere test. along is the distance to the point nearest the center, and hitDist
            // is where the beam enters the sphere. Example: a hole 10 blocks straight ahead with
            // r=2.5 is hit at 7.5.
            double distSq = o.lengthSqr();
            double along = o.dot(dir); // projection onto the direction - the distance to the foot of the perpendicular
            // A sphere behind the player counts only if the eye is inside it. Then hitDist is
            // negative and that hole wins.
            if (along < 0 && distSq > r * r) continue; // the sphere is behind the player's back
            double offSq = distSq - along * along; // square of the distance from the hole's center to the beam
            if (offSq > r * r) continue; // the beam misses the sphere
            double hitDist = along - Math.sqrt(r * r - offSq);
            if (hitDist > SWORD_RANGE || hitDist >= targetDist) continue;
            target = hole;
            targetDist = hitDist;
        }

        // Particle beam up to the target (or to max range).
        double length = target != null ? Math.max(0.5, targetDist) : SWORD_RANGE;
        int steps = (int) Math.min(64, Math.ceil(length / 0.75));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps * length;
            beamParticle(level, BEAM, new Vec3(eye.x + dir.x * t, eye.y - 0.15 + dir.y * t, eye.z + dir.z * t));
        }
        playSound(level, SoundEvents.WARDEN_SONIC_BOOM, eye, 0.6f, 1.5f);

        if (target != null) hitHole(target, player);
    }

    /** One hit on a hole; enough hits collapse it. */
    static void hitHole(BlackHoleEntity hole, ServerPlayer player) {
        if (hole.isRemoved() || !(hole.level() instanceof ServerLevel level)) return;
        double radius = hole.radius();
        hole.hits++;
        Vec3 c = hole.position();
        playSound(level, SoundEvents.GLASS_BREAK, c, 3.0f, 0.6f + level.getRandom().nextFloat() * 0.4f);
        for (int i = 0; i < 16; i++) {
            beamParticle(level, ParticleTypes.END_ROD, c.add(randomUnit(level).scale(radius)));
        }
        if (hole.hits >= HITS_TO_COLLAPSE) {
            collapseHole(hole, player.getPlainTextName(), true);
        }
    }

    /**
     * Removes the hole and queues the restore: its blocks (and those of the holes it absorbed)
     * come back from the snapshots, and the mobs and items it ate go into a respawn job.
     */
    static void collapseHole(BlackHoleEntity hole, String byName, boolean announce) {
        if (!(hole.level() instanceof ServerLevel level)) return;
        Vec3 c = hole.position();
        double radius = hole.radius();
        // The absorbed holes' keys are queued too, so their terrain comes back with this one.
        state.restoring.add(hole.key());
        state.restoring.addAll(hole.adopted); // the absorbed holes' world comes back too
        WorldState.Respawn job = new WorldState.Respawn();
        job.dim = level.dimension().identifier().toString();
        job.x = c.x;
        job.y = c.y;
        job.z = c.z;
        job.r = radius;
        // The first mobs come back after a few seconds, not right at the moment of collapse.
        job.wait = 60;
        job.mobs.addAll(hole.ateMobs);
        job.items.addAll(hole.ateItems);
        state.respawns.add(job);
        // The respawn job is saved before the hole is discarded.
        state.save();
        snapshots.rescanSoon();

        removeDebrisOf(hole); // flying chunks vanish with the hole
        hole.discard();
        HOLES.remove(hole);

        level.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 6.0f, 0.5f);
        playSound(level, SoundEvents.BEACON_DEACTIVATE, c, 4.0f, 0.5f);
        for (int i = 0; i < 40; i++) {
            double d = level.getRandom().nextDouble() * (radius + 2.0);
            beamParticle(level, i % 2 == 0 ? BEAM : ParticleTypes.END_ROD, c.add(randomUnit(level).scale(d)));
        }
        if (announce) {
            String who = byName != null ? "§b" + byName + " destroyed a black hole!" : "§bA black hole collapsed!";
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal(who + " §aEverything it swallowed is coming back..."), false);
        }
    }

    /** Runs the pending respawn jobs once their wait is over. */
    private static void processRespawns(MinecraftServer s) {
        if (state.respawns.isEmpty()) return;
        boolean changed = false;
        Iterator<WorldState.Respawn> it = state.respawns.iterator();
        while (it.hasNext()) {
            WorldState.Respawn job = it.next();
            // wait counts down once per server tick.
            if (job.wait > 0) {
                job.wait--;
                continue;
            }
            if (!respawnFrom(s, job)) {
                // The chunk isn't loaded - the job must not expire, otherwise the mobs vanish forever.
                job.wait = 100;
                continue;
            }
            it.remove();
            changed = true;
        }
        // Save only when a job has finished.
        if (changed) state.save();
    }

    /** Brings back a job's mobs and items; false if the collapse point's chunk isn't loaded yet. */
    private static boolean respawnFrom(MinecraftServer s, WorldState.Respawn job) {
        ServerLevel level = s.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(job.dim)));
        // The job is reported done and removed, since the dimension won't come back.
        if (level == null) return true; // the dimension is gone - no waiting will make the mobs appear
        // Only the collapse point's chunk is checked. Spawn spots around it may lie in unloaded
        // chunks.
        if (level.getChunkSource().getChunkNow(Mth.floor(job.x) >> 4, Mth.floor(job.z) >> 4) == null) return false;
        // Spawns are spread over at least 4 blocks, or the hole's radius if that is larger.
        double spread = Math.max(4.0, job.r);
        int mobs = 0;
        for (CompoundTag tag : job.mobs) {
            // Only successful spawns count toward the cap of 100 each. The job is removed
            // afterwards, so any tags left over are not spawned.
            if (mobs >= MAX_RESTORED_MOBS) break;
            if (respawnOne(level, tag, job, spread)) mobs++;
        }
        int stacks = 0;
        for (CompoundTag tag : job.items) {
            if (stacks >= MAX_RESTORED_STACKS) break;
            if (respawnOne(level, tag, job, spread)) stacks++;
        }
        return true;
    }

    /** Spawns one saved entity at a random spot around the collapse point, on the surface if its chunk is loaded. */
    private static boolean respawnOne(ServerLevel level, CompoundTag tag, WorldState.Respawn job, double spread) {
        double a = level.getRandom().nextDouble() * Math.PI * 2;
        double d = level.getRandom().nextDouble() * spread;
        double x = job.x + Math.cos(a) * d;
        double z = job.z + Math.sin(a) * d;
        double y = job.y;
        // If the spot's chunk isn't loaded, the hole's own height is used - an unloaded chunk is never probed.
        if (level.getChunkSource().getChunkNow(Mth.floor(x) >> 4, Mth.floor(z) >> 4) != null) {
            y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
        }
        final double fx = x, fy = y, fz = z;
        try {
            // The tag is copied, so loading doesn't change the job's stored data.
            Entity e = EntityType.loadEntityRecursive(tag.copy(), level, new EntitySpawnRequest(EntitySpawnReason.LOAD, false), ent -> {
                ent.snapTo(fx, fy, fz, ent.getYRot(), ent.getXRot());
                return ent;
            });
            if (e == null) return false;
            // Restored entities start at rest.
            e.setDeltaMovement(Vec3.ZERO);
            return level.addFreshEntity(e);
        } catch (RuntimeException ex) {
            reportError(ex); // one broken entity mustn't stop the whole restore
            return false;
        }
    }

    /** Spawns a hole 3 blocks in front of the source's eyes. */
    static BlackHoleEntity spawnHoleInFront(Entity source, double mass) {
        if (!(source.level() instanceof ServerLevel level)) return null;
        Vec3 loc = source.getEyePosition().add(source.getLookAngle().scale(3.0));
        BlackHoleEntity hole = new BlackHoleEntity(BlackHoleMod.BLACK_HOLE, level);
        // A negative mass is raised to 0.
        hole.mass = Math.max(0, mass);
        hole.setPos(loc);
        hole.updateLooks(hole.radius(), true);
        level.addFreshEntity(hole);
        playSound(level, SoundEvents.BEACON_ACTIVATE, loc, 2.0f, 0.5f);
        return hole;
    }

    static void clearDebris() {
        for (Debris d : DEBRIS) {
            d.entity.discard();
        }
        DEBRIS.clear();
    }
}
