// Stand-in for Minecraft's FluidState: this world only holds still source fluid.
package net.minecraft.world.level.material;

public record FluidState(boolean source) {
    public static final FluidState EMPTY = new FluidState(false);

    public boolean isSource() { return source; }

    public boolean isEmpty() { return !source; }
}
