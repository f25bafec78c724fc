// Stand-in for Minecraft's BlockState: the single state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    public boolean isAir() { return block == Blocks.AIR; }

    public FluidState getFluidState() { return new FluidState(block instanceof LiquidBlock); }

    /**
     * Either a full cube or nothing here; Minecraft's shapes follow each block's real outline.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return new VoxelShape(block.isSolid()); }

    @Override
    public String toString() { return block.toString(); }
}
