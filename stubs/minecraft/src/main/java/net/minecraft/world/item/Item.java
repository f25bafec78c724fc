// Stand-in for Minecraft's Item and its Properties.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public Identifier id() { return properties.id.identifier(); }

    public String getDescriptionId() { return "item." + id().getNamespace() + "." + id().getPath(); }

    public int getDefaultMaxStackSize() { return properties.maxStackSize; }

    public Properties properties() { return properties; }

    public static class Properties {
        int maxStackSize = 64;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();
        ResourceKey<Item> id;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties rarity(Rarity rarity) { return this; }

        /**
         * Keeps only the stack size of 1 that durability sets; Minecraft's sword properties also
         * add attack damage, attack speed and tool data.
         */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return durability(material.durability());
        }

        /**
         * Only limits the stack to 1 here; Minecraft also stores the durability as the item's
         * maximum damage.
         */
        public Properties durability(int durability) {
            maxStackSize = 1;
            return this;
        }

        public Properties fireResistant() { return this; }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
