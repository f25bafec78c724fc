// Stand-in for Minecraft's ServerLevel: the flat world, its entities, and the particles and sounds sent in it.
package net.minecraft.server.level;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class ServerLevel extends Level {
    /** The grass surface; the pond of water lies at x 4..8, z 4..8. */
    public static final int SURFACE = -60;

    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    public final Map<String, Integer> particles = new TreeMap<>();
    public final Map<String, Integer> sounds = new TreeMap<>();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public boolean shouldTickBlocksAt(long chunkPos) {
        ChunkPos p = ChunkPos.unpack(chunkPos);
        return chunkAt(p.x(), p.z()) != null;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public <T extends ParticleOptions> int sendParticles(T type, boolean force, boolean always, double x, double y, double z,
                                                       int count, double dx, double dy, double dz, double speed) {
        // Only tallies the particle name by count, at least 1, and sends nothing to players; the
        // result is a fixed 1, where Minecraft returns how many players received them.
        particles.merge(type.name(), Math.max(count, 1), Integer::sum);
        return 1;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer to, T type, boolean force, boolean always, double x, double y,
                                                           double z, int count, double dx, double dy, double dz, double speed) {
        // The target player is ignored and the particles are tallied as for everyone, where
        // Minecraft sends them to that player alone.
        return sendParticles(type, force, always, x, y, z, count, dx, dy, dz, speed) > 0;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only tallies the sound's name, where Minecraft sends the sound to nearby players other
        // than the one given.
        sounds.merge(sound.name(), 1, Integer::sum);
    }

    @Override
    public boolean addFreshEntity(Entity e) {
        if (e.isRemoved() || entities.contains(e)) return false;
        entities.add(e);
        ServerEntityEvents.ENTITY_LOAD.listeners().forEach(l -> l.onLoad(e, this));
        return true;
    }

    @Override
    public void removeEntity(Entity e) {
        if (entities.remove(e)) ServerEntityEvents.ENTITY_UNLOAD.listeners().forEach(l -> l.onUnload(e, this));
    }

    /** One tick of every entity present at its start. */
    public void tickEntities() {
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
    }

    /** Bedrock, stone, dirt and a grass top, with a pond of water sources near spawn. */
    public void generate() {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = -CHUNKS * 16; x < CHUNKS * 16; x++) {
            for (int z = -CHUNKS * 16; z < CHUNKS * 16; z++) {
                boolean pond = x >= 4 && x <= 8 && z >= 4 && z <= 8;
                setBlock(p.set(x, MIN_Y, z), Blocks.BEDROCK.defaultBlockState(), 3);
                for (int y = MIN_Y + 1; y <= SURFACE; y++) {
                    Block b = y < SURFACE - 2 ? Blocks.STONE : y < SURFACE ? Blocks.DIRT : Blocks.GRASS_BLOCK;
                    setBlock(p.set(x, y, z), (pond && y >= SURFACE - 1 ? Blocks.WATER : b).defaultBlockState(), 3);
                }
            }
        }
    }

    /** Non-air blocks of each kind. */
    public Map<String, Integer> countBlocks() {
        Map<String, Integer> out = new TreeMap<>();
        for (LevelChunk[] row : chunks) {
            for (LevelChunk c : row) {
                for (LevelChunkSection s : c.getSections()) {
                    if (s.hasOnlyAir()) continue;
                    for (int i = 0; i < 4096; i++) {
                        Block b = s.getBlockState(i & 15, i >> 8, (i >> 4) & 15).getBlock();
                        if (b != Blocks.AIR) out.merge(b.id().getPath(), 1, Integer::sum);
                    }
                }
            }
        }
        return out;
    }

    /** Writes every block as its registry name's index, section by section. */
    public void saveBlocks(Path file) throws IOException {
        List<Identifier> names = new ArrayList<>(BuiltInRegistries.BLOCK.entries().keySet());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeInt(names.size());
            for (Identifier n : names) out.writeUTF(n.toString());
            for (LevelChunk[] row : chunks) {
                for (LevelChunk c : row) {
                    for (LevelChunkSection s : c.getSections()) {
                        out.writeBoolean(!s.hasOnlyAir());
                        if (s.hasOnlyAir()) continue;
                        for (int i = 0; i < 4096; i++) {
                            out.writeShort(names.indexOf(s.getBlockState(i & 15, i >> 8, (i >> 4) & 15).getBlock().id()));
                        }
                    }
                }
            }
        }
    }

    public void loadBlocks(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            Block[] palette = new Block[in.readInt()];
            for (int i = 0; i < palette.length; i++) palette[i] = BuiltInRegistries.BLOCK.getValue(Identifier.parse(in.readUTF()));
            for (LevelChunk[] row : chunks) {
                for (LevelChunk c : row) {
                    for (LevelChunkSection s : c.getSections()) {
                        if (!in.readBoolean()) continue;
                        for (int i = 0; i < 4096; i++) {
                            Block b = palette[in.readShort()];
                            s.setBlockState(i & 15, i >> 8, (i >> 4) & 15, (b == null ? Blocks.AIR : b).defaultBlockState());
                        }
                    }
                }
            }
        }
    }
}
