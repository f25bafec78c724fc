// Stand-in for Minecraft's LevelChunkSection: 16x16x16 block states.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    /**
     * A plain array made on the first write; Minecraft keeps states in a paletted container.
     */
    private BlockState[] states;
    private int nonAir;

    public boolean hasOnlyAir() { return nonAir == 0; }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState s = states == null ? null : states[(y << 8) | (z << 4) | x];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = getBlockState(x, y, z);
        if (states == null) states = new BlockState[4096];
        states[(y << 8) | (z << 4) | x] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }
}
