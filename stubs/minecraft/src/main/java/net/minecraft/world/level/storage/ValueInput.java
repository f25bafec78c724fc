// Stand-in for Minecraft's ValueInput: save data read by key.
package net.minecraft.world.level.storage;

import java.util.Iterator;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

public interface ValueInput {
    int getIntOr(String key, int d);

    long getLongOr(String key, long d);

    float getFloatOr(String key, float d);

    double getDoubleOr(String key, double d);

    String getStringOr(String key, String d);

    boolean getBooleanOr(String key, boolean d);

    Optional<String> getString(String key);

    <T> Optional<T> read(String key, Codec<T> codec);

    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    interface TypedInputList<T> extends Iterable<T> {
        Stream<T> stream();

        default Iterator<T> iterator() { return stream().iterator(); }
    }
}
