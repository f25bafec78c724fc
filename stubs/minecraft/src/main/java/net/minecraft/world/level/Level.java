// Stand-in for Minecraft's Level: a flat, finite world of loaded chunks and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    /** Loaded chunks run from -CHUNKS to CHUNKS - 1 on both axes. */
    public static final int CHUNKS = 4;
    public static final int MIN_Y = -64, HEIGHT = 384;

    private final ResourceKey<Level> dimension;
    private final Random random = new Random();
    /**
     * Only this fixed square of 8 by 8 chunks exists, all made up front; Minecraft loads and
     * generates chunks on demand.
     */
    protected final LevelChunk[][] chunks = new LevelChunk[2 * CHUNKS][2 * CHUNKS];
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        for (LevelChunk[] row : chunks) {
            for (int i = 0; i < row.length; i++) row[i] = new LevelChunk(MIN_Y, HEIGHT);
        }
    }

    public boolean isClientSide() { return false; }

    public ResourceKey<Level> dimension() { return dimension; }

    public Random getRandom() { return random; }

    public int getMinY() { return MIN_Y; }

    public int getMaxY() { return MIN_Y + HEIGHT - 1; }

    public HolderLookup.Provider registryAccess() { return BuiltInRegistries.ACCESS; }

    public <T> HolderGetter<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        return registryAccess().lookupOrThrow(key);
    }

    /** The loaded chunk at these chunk coordinates, or null outside the world's square. */
    public LevelChunk chunkAt(int cx, int cz) {
        cx += CHUNKS;
        cz += CHUNKS;
        return cx < 0 || cz < 0 || cx >= chunks.length || cz >= chunks.length ? null : chunks[cx][cz];
    }

    public boolean hasChunkAt(BlockPos p) { return chunkAt(p.getX() >> 4, p.getZ() >> 4) != null; }

    public BlockState getBlockState(BlockPos p) {
        LevelChunk c = chunkAt(p.getX() >> 4, p.getZ() >> 4);
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(p);
    }

    public boolean setBlock(BlockPos p, BlockState state, int flags) {
        LevelChunk c = chunkAt(p.getX() >> 4, p.getZ() >> 4);
        // The flags are ignored in this stub, so no neighbour updates or client syncing happen,
        // while in Minecraft the flags choose those.
        return c != null && p.getY() >= getMinY() && p.getY() <= getMaxY() && c.setBlockState(p, state) != state;
    }

    /** The first height above the column's topmost solid or liquid block. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, 0, z);
        for (int y = getMaxY(); y >= getMinY(); y--) {
            BlockState s = getBlockState(p.setY(y));
            if (s.getBlock().isSolid() || !s.getFluidState().isEmpty()) return y + 1;
        }
        return getMinY();
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, area, type::isInstance)) out.add(type.cast(e));
        return out;
    }

    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    /** True when no solid block overlaps the entity's box. */
    public boolean noCollision(Entity e) {
        // Tests only whole solid block cells; Minecraft checks real collision shapes and more.
        AABB b = e.getBoundingBox();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(b.minX); x < b.maxX; x++) {
            for (int y = (int) Math.floor(b.minY); y < b.maxY; y++) {
                for (int z = (int) Math.floor(b.minZ); z < b.maxZ; z++) {
                    if (getBlockState(p.set(x, y, z)).getBlock().isSolid()) return false;
                }
            }
        }
        return true;
    }

    public abstract boolean addFreshEntity(Entity e);

    public abstract void removeEntity(Entity e);
}
