// Stand-in for Minecraft's vanilla entity types: those the console summons and the mod spawns.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;

public final class EntityTypes {
    public static final EntityType<ServerPlayer> PLAYER = register("player", EntityType.Builder.<ServerPlayer>of((t, l) -> null, MobCategory.MISC));
    /**
     * Pigs and iron golems are plain Mob instances here, with none of Minecraft's behaviour for
     * those kinds.
     */
    public static final EntityType<Mob> PIG = register("pig", EntityType.Builder.of(Mob::new, MobCategory.CREATURE).sized(0.9f, 0.9f).health(10));
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", EntityType.Builder.of(Mob::new, MobCategory.MISC).sized(1.4f, 2.7f).health(100));
    public static final EntityType<ItemEntity> ITEM = register("item", EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display", EntityType.Builder.of(Display.BlockDisplay::new, MobCategory.MISC).sized(0, 0));

    private EntityTypes() {}

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
