// Stand-in for Minecraft's ChunkPos.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public static ChunkPos containing(BlockPos p) { return new ChunkPos(p.getX() >> 4, p.getZ() >> 4); }

    public static long pack(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    public static ChunkPos unpack(long packed) { return new ChunkPos((int) packed, (int) (packed >>> 32)); }
}
