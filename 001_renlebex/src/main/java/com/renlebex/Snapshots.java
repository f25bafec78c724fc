package com.renlebex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

/**
 * Disk-backed storage for swallowed land.
 *
 * <p>Each cell a hole eats is first saved to a file, one directory per hole and dimension. A restore writes the files back a
 * time-bounded batch per tick and deletes them.
 */
final class Snapshots {

    /** Cell size in blocks. Snapshots are (re)covered at this granularity. */
    static final int CELL = 16;

    /** Nanoseconds a single tick of block restoring may spend. */
    private static final long RESTORE_TIME_NS = 8_000_000L;

    private final Path root;

    /** Which cells of which hole already have a snapshot on disk. */
    private final Map<String, Set<String>> saved = new HashMap<>();

    // Monotonic file names: the restore sorts on them, so a wall-clock backwards step must never reorder two files.
    private long lastTime;

    /**
     * This is the restore pass in progress, newest file first, and null between passes. It
     * outlives a tick, so one pass can span many ticks.
     */
    private ArrayDeque<Entry> queue;
    /**
     * Hole keys the current pass covers. Keys added to restoring mid-pass wait for the next pass.
     */
    private Set<String> scanKeys = new HashSet<>();
    /**
     * Entries of this pass skipped because their chunk was not loaded. Any skip keeps the files
     * and keys for a later pass.
     */
    private int skipped;

    /** While the restore is waiting for chunks to load, do not rescan the directory every single tick. */
    private long rescanAt;

    /**
     * One file on disk. time is the file-name stamp, and cx/cy/cz are cell coordinates, not block
     * coordinates.
     */
    private record Entry(Path path, String key, String dim, long time, int cx, int cy, int cz) {
    }

    Snapshots(final MinecraftServer server) {
        this.root = WorldState.folder(server).resolve("snapshots");
        index();
    }

    /**
     * A dimension id becomes a single directory name, for example "minecraft:overworld" becomes
     * "minecraft+overworld". dimFromToken reverses this.
     */
    static String dimToken(final ResourceKey<Level> dim) {
        return dim.identifier().toString().replace(':', '+').replace('/', ',');
    }

    static ResourceKey<Level> dimFromToken(final String token) {
        return ResourceKey.create(Registries.DIMENSION,
                Identifier.parse(token.replace('+', ':').replace(',', '/')));
    }

    /** Every snapshot file on disk across every dimension, optionally limited to one hole. */
    private List<Entry> scan(final String onlyKey) {
        final List<Entry> out = new ArrayList<>();
        if (!Files.isDirectory(root)) {
            return out;
        }
        try (Stream<Path> keys = Files.list(root)) {
            for (Path keyDir : keys.toList()) {
                final String key = keyDir.getFileName().toString();
                if (onlyKey != null && !onlyKey.equals(key) || !Files.isDirectory(keyDir)) {
                    continue;
                }
                try (Stream<Path> dims = Files.list(keyDir)) {
                    for (Path dimDir : dims.toList()) {
                        if (!Files.isDirectory(dimDir)) {
                            continue;
                        }
                        final String dim = dimDir.getFileName().toString();
                        try (Stream<Path> files = Files.list(dimDir)) {
                            for (Path f : files.toList()) {
                                final Entry e = parse(f, key, dim);
                                if (e != null) {
                                    out.add(e);
                                }
                            }
                        }
                    }
                }
            }
        } catch (final IOException e) {
            BlackHoleMod.LOGGER.warn("Could not list black hole snapshots: {}", e.toString());
        }
        return out;
    }

    private static Entry parse(final Path f, final String key, final String dim) {
        final String name = f.getFileName().toString();
        if (!name.endsWith(".nbt")) {
            return null;
        }
        // The name layout is <time in base 36>_<cx>_<cy>_<cz>. Negative cells keep their '-'
        // because only '_' splits. Any other name is not a snapshot and is ignored.
        final String[] p = name.substring(0, name.length() - 4).split("_");
        if (p.length != 4) {
            return null;
        }
        try {
            return new Entry(f, key, dim, Long.parseLong(p[0], 36),
                    Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    /**
     * Rebuilds the saved-cell set from disk so cells written before a restart are not snapshotted
     * again.
     */
    private void index() {
        saved.clear();
        for (Entry e : scan(null)) {
            saved.computeIfAbsent(e.key, k -> new HashSet<>()).add(e.dim + "/" + e.cx + "_" + e.cy + "_" + e.cz);
        }
    }

    /**
     * Writes a snapshot for a cell (no-op when it already exists). Returns false when it cannot be done right now (budget spent,
     * chunk not loaded or writing failed) and the caller must retry later.
     */
    boolean ensureCell(final BlackHoleEntity hole, final ServerLevel level, final int cx, final int cy, final int cz) {
        final String dim = dimToken(level.dimension());
        final String cell = dim + "/" + cx + "_" + cy + "_" + cz;
        final Set<String> set = saved.computeIfAbsent(hole.key(), k -> new HashSet<>());
        if (set.contains(cell)) {
            return true;
        }
        // The budget is checked after the existing-cell test, so cells already saved still succeed
        // when the tick's budget is spent.
        if (HoleManager.outOfSnapshotTime()) {
            return false;
        }
        // Clamp the cell to the world height. For example, with a world bottom of -64, cy = -5
        // gives y0 = -64 and y1 = -65. That cell lies wholly below the world and is marked done
        // with no file.
        final int y0 = Math.max(cy * CELL, level.getMinY());
        final int y1 = Math.min(cy * CELL + CELL - 1, level.getMaxY());
        if (y0 > y1) {
            set.add(cell);
            return true;
        }
        // Never snapshot an unloaded chunk; the hole waits until the land is loaded.
        if (level.getChunkSource().getChunkNow(cx, cz) == null) {
            return false;
        }
        try {
            final StructureTemplate template = new StructureTemplate();
            // false leaves entities out of the snapshot, so only blocks and their block data are
            // stored.
            template.fillFromWorld(level, new BlockPos(cx * CELL, y0, cz * CELL),
                    new Vec3i(CELL, y1 - y0 + 1, CELL), false, List.of());
            final CompoundTag tag = template.save(new CompoundTag());
            tag.putInt("bh_y0", y0); // minY/maxY can differ between dimensions
            // Times rise strictly within this instance: two writes in the same millisecond get t
            // and t+1.
            final long time = Math.max(System.currentTimeMillis(), lastTime + 1);
            this.lastTime = time;
            final Path file = root.resolve(hole.key()).resolve(dim)
                    .resolve(Long.toString(time, 36) + "_" + cx + "_" + cy + "_" + cz + ".nbt");
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file);
        } catch (final IOException | RuntimeException e) {
            HoleManager.reportError(e);
            return false;
        }
        // Counted so one tick can never write the whole world.
        HoleManager.snapshotsThisTick++;
        set.add(cell);
        return true;
    }

    /** {@link #ensureCell} for every cell of a box. */
    boolean ensureBox(final BlackHoleEntity hole, final ServerLevel level,
                      final int x0, final int y0, final int z0, final int x1, final int y1, final int z1) {
        // floorDiv keeps negative coordinates in the right cell: x = -1 is cell -1, where plain
        // division would give 0. The first failure stops the walk; cells written so far stay
        // recorded and are skipped on retry.
        for (int cx = Math.floorDiv(x0, CELL); cx <= Math.floorDiv(x1, CELL); cx++) {
            for (int cy = Math.floorDiv(y0, CELL); cy <= Math.floorDiv(y1, CELL); cy++) {
                for (int cz = Math.floorDiv(z0, CELL); cz <= Math.floorDiv(z1, CELL); cz++) {
                    if (!ensureCell(hole, level, cx, cy, cz)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Writes back snapshots of the holes being restored: newest first, across all dimensions, stopping once
     * {@link #RESTORE_TIME_NS} is spent. Cells whose chunk is not loaded are skipped and looked for again later.
     */
    void processRestore(final MinecraftServer server, final WorldState state, final long tick) {
        if (state.restoring.isEmpty()) {
            return;
        }
        if (queue == null) {
            // Rebuilding the list walks the snapshot tree, so while waiting for chunks to load it must not happen every tick.
            if (tick < rescanAt) {
                return;
            }
            // The set is copied so changes to restoring during the pass do not change which keys
            // this pass finishes.
            scanKeys = new HashSet<>(state.restoring);
            final List<Entry> found = new ArrayList<>();
            for (String k : scanKeys) {
                found.addAll(scan(k));
            }
            // Newest first means the oldest snapshot of a cell is placed last. Where several files
            // cover the same cell, its earliest saved state is what remains.
            found.sort(Comparator.comparingLong(Entry::time).reversed());
            this.queue = new ArrayDeque<>(found);
            this.skipped = 0;
        }
        final long deadline = System.nanoTime() + RESTORE_TIME_NS;
        while (!queue.isEmpty() && System.nanoTime() < deadline) {
            final Entry e = queue.poll();
            final ServerLevel level = server.getLevel(dimFromToken(e.dim));
            if (level != null) {
                // Only restore into loaded chunks; the others are retried on a later scan.
                if (level.getChunkSource().getChunkNow(e.cx, e.cz) == null) {
                    skipped++;
                    continue;
                }
                try {
                    final CompoundTag tag = NbtIo.readCompressed(e.path, NbtAccounter.unlimitedHeap());
                    final StructureTemplate template = new StructureTemplate();
                    template.load(level.holderLookup(Registries.BLOCK), tag);
                    // bh_y0 gives the real bottom of a clamped cell. cy * CELL is the fallback for
                    // tags without it.
                    final BlockPos corner = new BlockPos(e.cx * CELL, tag.getIntOr("bh_y0", e.cy * CELL), e.cz * CELL);
                    template.placeInWorld(level, corner, corner, new StructurePlaceSettings().setIgnoreEntities(true),
                            level.getRandom(), 18);
                    // Entities now stuck inside the restored blocks are moved up out of them.
                    liftOutOfBlocks(level, new AABB(corner).expandTowards(CELL - 1, template.getSize().getY() - 1, CELL - 1));
                } catch (final IOException | RuntimeException ex) {
                    HoleManager.reportError(ex);
                }
            }
            // The file is deleted whether placing worked or not, and also when its dimension is
            // not present.
            try {
                Files.deleteIfExists(e.path);
            } catch (final IOException ignored) {
            }
            final Set<String> set = saved.get(e.key);
            if (set != null) {
                set.remove(e.dim + "/" + e.cx + "_" + e.cy + "_" + e.cz);
            }
        }
        // A non-empty queue resumes on the next tick without rescanning.
        if (!queue.isEmpty()) {
            return; // out of time for this tick
        }
        queue = null;
        if (skipped > 0) {
            // Some cells had no loaded chunk. Keep the snapshots and look again later.
            this.rescanAt = tick + 100;
            return;
        }
        // The hole keys are dropped and their directories removed only once every cell was placed.
        // state.save() then stores the shorter restoring set.
        for (String k : scanKeys) {
            state.restoring.remove(k);
            saved.remove(k);
            deleteTree(root.resolve(k));
        }
        state.save();
        // The message goes out only when no hole at all is left restoring, including keys added
        // during this pass.
        if (state.restoring.isEmpty()) {
            server.getPlayerList().broadcastSystemMessage(Component.literal("§aThe world is restored."), false);
        }
    }

    /** Moves living entities that collide with blocks in the restored box up to the top of their column. */
    private static void liftOutOfBlocks(final ServerLevel level, final AABB area) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area)) {
            if (level.noCollision(e)) {
                continue;
            }
            // The MOTION_BLOCKING height is the first Y above the column's top blocking block.
            final int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    Mth.floor(e.getX()), Mth.floor(e.getZ()));
            // Players go through teleportTo so their client gets the new position. Other entities
            // are moved directly with snapTo.
            if (e instanceof ServerPlayer player) {
                player.teleportTo(e.getX(), top, e.getZ());
            } else {
                e.snapTo(e.getX(), top, e.getZ(), e.getYRot(), e.getXRot());
            }
        }
    }

    /** Lets the next restore pass rescan the snapshots right away instead of waiting. */
    void rescanSoon() {
        // 0 is below any tick, so the next processRestore call with no pass running scans at once.
        this.rescanAt = 0;
    }

    private static void deleteTree(final Path dir) {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> all = Files.walk(dir)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path p : all.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(p);
            }
        } catch (final IOException ignored) {
        }
    }
}
