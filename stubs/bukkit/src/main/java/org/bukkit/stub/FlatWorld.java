// Stand-in for a Bukkit server's world: flat and finite, bedrock at the bottom, entities that move.
package org.bukkit.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class FlatWorld implements World {
    /** Blocks span x and z from -64 to 63 and y from 0 to 31; y 0 is bedrock, 1-2 dirt, 3 grass. */
    private static final int SIZE = 128, HEIGHT = 32;
    private static final Material[] LAYERS = {Material.BEDROCK, Material.DIRT, Material.DIRT, Material.GRASS_BLOCK};
    final ConsoleServer server;
    private final Material[] blocks = new Material[SIZE * SIZE * HEIGHT];
    private final Map<Long, Chunk> chunks = new HashMap<>();
    final List<StubEntity> entities = new ArrayList<>();
    final Map<String, Integer> particles = new TreeMap<>(), sounds = new TreeMap<>();

    FlatWorld(ConsoleServer server) {
        this.server = server;
        Arrays.fill(blocks, Material.AIR);
        for (int y = 0; y < LAYERS.length; y++) {
            Arrays.fill(blocks, y * SIZE * SIZE, (y + 1) * SIZE * SIZE, LAYERS[y]);
        }
    }

    private int index(int x, int y, int z) {
        x += SIZE / 2;
        z += SIZE / 2;
        return x < 0 || z < 0 || y < 0 || x >= SIZE || z >= SIZE || y >= HEIGHT ? -1 : (y * SIZE + z) * SIZE + x;
    }

    public Material getType(int x, int y, int z) {
        int i = index(x, y, z);
        return i < 0 ? Material.AIR : blocks[i];
    }

    public void setType(int x, int y, int z, Material type) {
        int i = index(x, y, z);
        if (i >= 0) {
            blocks[i] = type;
        }
    }

    StubEntity summon(String type, double x, double y, double z) {
        StubEntity entity = switch (type) {
            case "pig" -> new StubMob(this, "pig", x, y, z, 10);
            case "item" -> new StubEntity(this, "item", x, y, z);
            default -> throw new IllegalArgumentException("unknown entity " + type);
        };
        entities.add(entity);
        return entity;
    }

    void tick() {
        entities.forEach(StubEntity::tick);
    }

    long forceLoadedChunks() {
        return chunks.values().stream().filter(Chunk::isForceLoaded).count();
    }

    Map<String, Integer> blockCounts() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Material type : blocks) {
            if (type != Material.AIR) {
                counts.merge(type.name().toLowerCase(), 1, Integer::sum);
            }
        }
        return counts;
    }

    @Override
    public String getName() {
        return "world";
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xffffffffL), k -> new Chunk());
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location at, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (StubEntity e : entities) {
            Location l = e.location;
            // Only entity positions are compared; Bukkit tests each entity's bounding box against
            // the box around the location.
            if (e.isValid() && Math.abs(l.getX() - at.getX()) <= dx && Math.abs(l.getY() - at.getY()) <= dy
                    && Math.abs(l.getZ() - at.getZ()) <= dz) {
                found.add(e);
            }
        }
        return found;
    }

    @Override
    public List<Player> getPlayers() {
        // The list cannot be changed, unlike Bukkit's, which gives callers a list they may modify.
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    @Override
    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz,
            double extra) {
        particles.merge(particle.name().toLowerCase(), count, Integer::sum);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz,
            double extra, T data) {
        // The data is dropped unchecked here; Bukkit throws IllegalArgumentException when it does
        // not suit the particle's data type.
        spawnParticle(particle, at, count, dx, dy, dz, extra);
    }
}
