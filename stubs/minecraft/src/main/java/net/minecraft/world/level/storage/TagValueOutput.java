// Stand-in for Minecraft's TagValueOutput: writes save data into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    private TagValueOutput(CompoundTag tag) { this.tag = tag; }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        // Both arguments are ignored, while Minecraft's version encodes through registry-aware ops
        // and reports problems.
        return new TagValueOutput(new CompoundTag());
    }

    public CompoundTag buildResult() { return tag; }

    public void putInt(String key, int v) { tag.putInt(key, v); }

    public void putLong(String key, long v) { tag.putLong(key, v); }

    public void putFloat(String key, float v) { tag.putFloat(key, v); }

    public void putDouble(String key, double v) { tag.putDouble(key, v); }

    public void putString(String key, String v) { tag.putString(key, v); }

    public void putBoolean(String key, boolean v) { tag.putBoolean(key, v); }

    /**
     * Encodes directly without reporting failures, unlike Minecraft's reporter-backed store.
     */
    public <T> void store(String key, Codec<T> codec, T value) { tag.put(key, codec.encode(value)); }

    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return v -> list.add(codec.encode(v));
    }

    public ValueOutput child(String key) {
        CompoundTag c = new CompoundTag();
        tag.put(key, c);
        return new TagValueOutput(c);
    }
}
