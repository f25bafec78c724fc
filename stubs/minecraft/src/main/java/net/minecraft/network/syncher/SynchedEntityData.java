// Stand-in for Minecraft's SynchedEntityData: values an entity shares with clients.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static int nextId;
    private final Entity owner;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Entity owner, Map<EntityDataAccessor<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // One global counter gives the ids here; Minecraft numbers ids per entity class hierarchy.
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(values.put(accessor, value), value)) owner.onSyncedDataUpdated(accessor);
    }

    public static class Builder {
        private final Entity owner;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(Entity owner) {
            this.owner = owner;
        }

        /**
         * A repeated accessor overwrites here; Minecraft throws on a duplicate id.
         */
        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            values.put(accessor, value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(owner, values); }
    }
}
