// Stand-in for Minecraft's LevelChunk: a column of sections.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final LevelChunkSection[] sections;
    private final int minSection;

    public LevelChunk(int minY, int height) {
        minSection = minY >> 4;
        sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - minSection; }

    public LevelChunkSection[] getSections() { return sections; }

    public LevelChunkSection getSection(int index) { return sections[index]; }

    public BlockState getBlockState(BlockPos p) {
        int i = getSectionIndexFromSectionY(p.getY() >> 4);
        if (i < 0 || i >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[i].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    /**
     * Always gives back the old state, even when it is unchanged, whereas Minecraft's chunk
     * returns null then.
     */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        int i = getSectionIndexFromSectionY(p.getY() >> 4);
        if (i < 0 || i >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[i].setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
    }
}
