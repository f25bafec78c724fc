// Stand-in for Minecraft's ToolMaterial.
package net.minecraft.world.item;

/**
 * Minecraft's record also holds mining speed, enchantability, repair items and more.
 */
public record ToolMaterial(int durability, float attackDamageBonus) {
    public static final ToolMaterial NETHERITE = new ToolMaterial(2031, 4.0f);
}
