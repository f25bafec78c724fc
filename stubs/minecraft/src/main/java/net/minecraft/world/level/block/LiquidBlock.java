// Stand-in for Minecraft's LiquidBlock: a still fluid source.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock() {
        super(false);
    }
}
