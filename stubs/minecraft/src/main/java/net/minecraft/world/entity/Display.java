// Stand-in for Minecraft's display entities: they show an item or a block and never move by themselves.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    private Transformation transformation;
    private float viewRange = 1;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean hasPhysics() { return false; }

    public void setTransformation(Transformation t) { transformation = t; }

    public Transformation getTransformation() { return transformation; }

    public void setTransformationInterpolationDuration(int ticks) {}

    public void setTransformationInterpolationDelay(int ticks) {}

    public void setPosRotInterpolationDuration(int ticks) {}

    public void setViewRange(float range) { viewRange = range; }

    public float getViewRange() { return viewRange; }

    public void setBrightnessOverride(Brightness brightness) {}

    public static class ItemDisplay extends Display {
        private ItemStack stack = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setItemStack(ItemStack stack) { this.stack = stack; }

        public ItemStack getItemStack() { return stack; }
    }

    public static class BlockDisplay extends Display {
        private BlockState state = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setBlockState(BlockState state) { this.state = state; }

        public BlockState getBlockState() { return state; }
    }
}
