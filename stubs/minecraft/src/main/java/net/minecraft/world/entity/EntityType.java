// Stand-in for Minecraft's EntityType: how to make an entity of a kind, its size and health.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;

public final class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final float maxHealth;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, float maxHealth) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.maxHealth = maxHealth;
    }

    public T create(Level level) { return factory.create(this, level); }

    public EntityDimensions dimensions() { return dimensions; }

    public float maxHealth() { return maxHealth; }

    public Identifier id() { return BuiltInRegistries.ENTITY_TYPE.getKey(this); }

    /** Makes the entity a tag's "id" names and loads it from the tag; null for an unknown id. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, EntitySpawnRequest request, Function<Entity, Entity> then) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(tag.getStringOr("id", "")));
        if (type == null) return null;
        // The request is ignored and passengers in the tag are not loaded, unlike Minecraft, which
        // loads the Passengers list recursively.
        Entity e = type.create(level);
        e.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
        return then.apply(e);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.fixed(0.6f, 1.8f);
        private float maxHealth = 20;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        /**
         * These settings, and the category given to of, are ignored in this stub; Minecraft keeps
         * them on the built type.
         */
        public Builder<T> noLootTable() { return this; }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.fixed(width, height);
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) { return this; }

        public Builder<T> updateInterval(int ticks) { return this; }

        public Builder<T> fireImmune() { return this; }

        public Builder<T> health(float health) {
            maxHealth = health;
            return this;
        }

        /**
         * The key is ignored here; id() finds the type's name through the registry instead.
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(factory, dimensions, maxHealth); }
    }
}
