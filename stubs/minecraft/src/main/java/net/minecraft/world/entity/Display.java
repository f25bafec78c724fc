// Stand-in for Minecraft's display entities: they show an item or a block and never move by themselves.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean hasPhysics() { return false; }

    /**
     * These setters store nothing in this stub; in Minecraft they set synched data that is sent to
     * clients.
     */
    public void setTransformation(Transformation t) {}

    public void setTransformationInterpolationDuration(int ticks) {}

    public void setTransformationInterpolationDelay(int ticks) {}

    public void setPosRotInterpolationDuration(int ticks) {}

    public void setViewRange(float range) {}

    public void setBrightnessOverride(Brightness brightness) {}

    public static class ItemDisplay extends Display {
        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setItemStack(ItemStack stack) {}
    }

    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setBlockState(BlockState state) {}
    }
}
