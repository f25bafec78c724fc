// Stand-in for Minecraft's Blocks: those of the flat world and those the mod names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air", new Block(false));
    public static final Block STONE = register("stone", new Block(true));
    public static final Block DIRT = register("dirt", new Block(true));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(true));
    public static final Block BEDROCK = register("bedrock", new Block(true));
    /**
     * Water here is a plain source with no level or flow, unlike Minecraft's water.
     */
    public static final Block WATER = register("water", new LiquidBlock());
    public static final Block BUBBLE_COLUMN = register("bubble_column", new Block(false));
    public static final Block BARRIER = register("barrier", new Block(true));
    public static final Block COMMAND_BLOCK = register("command_block", new Block(true));
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new Block(true));
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new Block(true));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block(true));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(false));
    public static final Block JIGSAW = register("jigsaw", new Block(true));
    public static final Block TEST_BLOCK = register("test_block", new Block(true));
    public static final Block TEST_INSTANCE_BLOCK = register("test_instance_block", new Block(true));

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
