// Stand-in for Minecraft's vanilla items: the one the mod shows and some to drop from the console.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item ECHO_SHARD = register("echo_shard");
    public static final Item STONE = register("stone");
    public static final Item DIRT = register("dirt");
    public static final Item APPLE = register("apple");

    private Items() {}

    private static Item register(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }
}
