/*
 * Keeps one world's settings and pending work across restarts. load builds a fresh object from
 * state.nbt, falling back to field defaults for missing keys or for the whole file when it is
 * absent or unreadable. Callers change the package-visible fields directly, and nothing reaches
 * disk until save rewrites the complete compound. Every field is written on each save, so a save
 * after load round-trips the data, minus the entries load skipped.
 */
package com.renlebex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Per-world state, saved as one compressed NBT file under the world's data folder: the paused
 * flag, whether blocks are eaten, the speed, the keys being restored, pending respawns, and the
 * players who already got the guide.
 */
final class WorldState {

    /** A pending respawn: where, within which radius, how long to wait, and the saved mobs and items. */
    static final class Respawn {
        String dim;
        double x, y, z;
        double r;
        int wait;
        final List<CompoundTag> mobs = new ArrayList<>();
        final List<CompoundTag> items = new ArrayList<>();
    }

    boolean paused;
    boolean eatBlocks = true;
    double speed = 1.0;
    /**
     * Insertion order is kept, so keys are saved and reloaded in the order they were added; a
     * duplicate key is stored once.
     */
    final Set<String> restoring = new LinkedHashSet<>();
    final List<Respawn> respawns = new ArrayList<>();
    final Set<UUID> gotGuide = new HashSet<>();

    private final Path file;

    private WorldState(Path file) {
        this.file = file;
    }

    /**
     * Resolves to the world root's data/blackhole folder; load and save use state.nbt inside it.
     */
    static Path folder(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("blackhole");
    }

    static WorldState load(MinecraftServer server) {
        WorldState s = new WorldState(folder(server).resolve("state.nbt"));
        // A missing file is no error: the new state keeps its defaults of not paused, eating
        // blocks, and speed 1.0.
        if (!Files.exists(s.file)) return s;
        try {
            // The unlimited accounter lets a file of any size load without hitting a read quota.
            CompoundTag tag = NbtIo.readCompressed(s.file, NbtAccounter.unlimitedHeap());
            s.paused = tag.getBooleanOr("paused", false);
            s.eatBlocks = tag.getBooleanOr("eatBlocks", true);
            s.speed = tag.getDoubleOr("speed", 1.0);
            for (int i = 0; i < tag.getListOrEmpty("restoring").size(); i++)
                s.restoring.add(tag.getListOrEmpty("restoring").getStringOr(i, ""));
            // A list entry that is not a string reads as the fallback value, and removing that
            // value drops such entries.
            s.restoring.remove("");
            tag.getListOrEmpty("respawns").compoundStream().forEach(t -> {
                Respawn job = new Respawn();
                job.dim = t.getStringOr("dim", "minecraft:overworld");
                job.x = t.getDoubleOr("x", 0.0);
                // A respawn with no stored height falls back to y 64.0, while x and z fall back to
                // 0.0.
                job.y = t.getDoubleOr("y", 64.0);
                job.z = t.getDoubleOr("z", 0.0);
                job.r = t.getDoubleOr("r", 1.0);
                job.wait = t.getIntOr("wait", 0);
                t.getListOrEmpty("mobs").compoundStream().forEach(job.mobs::add);
                t.getListOrEmpty("items").compoundStream().forEach(job.items::add);
                s.respawns.add(job);
            });
            ListTag guide = tag.getListOrEmpty("gotGuide");
            for (int i = 0; i < guide.size(); i++) {
                // Each UUID is parsed separately, so one malformed string is skipped without
                // losing the rest of the list.
                try {
                    s.gotGuide.add(UUID.fromString(guide.getStringOr(i, "")));
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException e) {
            // Fields read before the failure keep their loaded values and the rest keep defaults;
            // the partly filled state is still returned.
            BlackHoleMod.LOGGER.warn("Could not read {}: {}", s.file, e.toString());
        }
        return s;
    }

    void save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("paused", paused);
        tag.putBoolean("eatBlocks", eatBlocks);
        tag.putDouble("speed", speed);

        ListTag restoringTag = new ListTag();
        for (String k : restoring) restoringTag.add(StringTag.valueOf(k));
        tag.put("restoring", restoringTag);

        ListTag respawnsTag = new ListTag();
        for (Respawn job : respawns) {
            CompoundTag t = new CompoundTag();
            t.putString("dim", job.dim);
            t.putDouble("x", job.x);
            t.putDouble("y", job.y);
            t.putDouble("z", job.z);
            t.putDouble("r", job.r);
            t.putInt("wait", job.wait);
            ListTag mobs = new ListTag();
            // The saved mob and item compounds are added as they are, so they are written back
            // exactly as load collected them.
            mobs.addAll(job.mobs);
            t.put("mobs", mobs);
            ListTag items = new ListTag();
            items.addAll(job.items);
            t.put("items", items);
            respawnsTag.add(t);
        }
        tag.put("respawns", respawnsTag);

        ListTag guide = new ListTag();
        for (UUID id : gotGuide) guide.add(StringTag.valueOf(id.toString()));
        tag.put("gotGuide", guide);

        try {
            // Creates data/blackhole on the first save of a new world.
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            // A write failure is only logged; the in-memory state is unchanged, so a later save
            // can still succeed.
            BlackHoleMod.LOGGER.warn("Could not write {}: {}", file, e.toString());
        }
    }
}
