// Stand-in for Minecraft's ValueOutput: save data written by key.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putInt(String key, int v);

    void putLong(String key, long v);

    void putFloat(String key, float v);

    void putDouble(String key, double v);

    void putString(String key, String v);

    void putBoolean(String key, boolean v);

    <T> void store(String key, Codec<T> codec, T value);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    ValueOutput child(String key);

    interface TypedOutputList<T> {
        void add(T value);
    }
}
