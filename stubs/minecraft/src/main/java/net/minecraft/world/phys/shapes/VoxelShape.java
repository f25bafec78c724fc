// Stand-in for Minecraft's VoxelShape: a full cube or nothing.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean full) {
    public boolean isEmpty() { return !full; }
}
