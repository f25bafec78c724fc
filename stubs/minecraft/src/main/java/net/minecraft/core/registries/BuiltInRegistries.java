// Stand-in for Minecraft's BuiltInRegistries (the damage types are filled from data files at start).
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);
    public static final Registry<TicketType> TICKET_TYPE = new Registry<>(Registries.TICKET_TYPE);
    /**
     * Minecraft keeps damage types in a data-driven registry reached through registry access, not
     * among its built-in registries as here.
     */
    public static final Registry<DamageType> DAMAGE_TYPE = new Registry<>(Registries.DAMAGE_TYPE);

    /** Every registry above, looked up by its key. */
    @SuppressWarnings("unchecked")
    public static final HolderLookup.Provider ACCESS = new HolderLookup.Provider() {
        @Override
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            for (Registry<?> r : List.of(BLOCK, ITEM, ENTITY_TYPE, CREATIVE_MODE_TAB, TICKET_TYPE, DAMAGE_TYPE)) {
                if (r.key().equals(key)) return (HolderLookup.RegistryLookup<T>) r;
            }
            throw new IllegalStateException("Missing registry: " + key);
        }
    };

    private BuiltInRegistries() {}
}
