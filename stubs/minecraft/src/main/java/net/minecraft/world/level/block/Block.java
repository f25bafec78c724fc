// Stand-in for Minecraft's Block: one state per block, solid or not.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /**
     * One state per block in this stub; Minecraft blocks can have many states through their
     * properties.
     */
    private final BlockState state;
    final boolean solid;

    public Block(boolean solid) {
        this.solid = solid;
        this.state = new BlockState(this);
    }

    public BlockState defaultBlockState() { return state; }

    public boolean isSolid() { return solid; }

    public Identifier id() { return BuiltInRegistries.BLOCK.getKey(this); }

    @Override
    public String toString() { return String.valueOf(id()); }
}
