// Stand-in for Minecraft's EntityDimensions.
package net.minecraft.world.entity;

/**
 * Holds only width and height, unlike Minecraft, which also records an eye height and a fixed
 * flag.
 */
public record EntityDimensions(float width, float height) {
    public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height); }
}
