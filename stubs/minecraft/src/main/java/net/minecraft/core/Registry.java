// Stand-in for Minecraft's Registry: named entries in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key, id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        // A later registration under the same name replaces the earlier one: the server may start the mods again.
        registry.entries.put(key.identifier(), value);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public Map<Identifier, T> entries() { return entries; }

    public T getValue(Identifier id) { return entries.get(id); }

    public Identifier getKey(T value) {
        for (Map.Entry<Identifier, T> e : entries.entrySet()) {
            if (e.getValue() == value) return e.getKey();
        }
        return null;
    }

    @Override
    public Optional<Holder<T>> get(ResourceKey<T> k) {
        T v = entries.get(k.identifier());
        return v == null ? Optional.empty() : Optional.of(new Holder<>(k, v));
    }
}
