// Stand-in for DataFixerUpper's Codec: turns a value into an NBT tag and back.
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<T> {
    Codec<String> STRING = of(StringTag.class, StringTag::valueOf, StringTag::value);

    Tag encode(T value);

    /** Throws IllegalArgumentException when the tag has the wrong shape. */
    T decode(Tag tag);

    static <T, X extends Tag> Codec<T> of(Class<X> type, Function<T, X> enc, Function<X, T> dec) {
        return new Codec<>() {
            public Tag encode(T value) { return enc.apply(value); }

            public T decode(Tag tag) {
                if (!type.isInstance(tag)) throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + tag);
                return dec.apply(type.cast(tag));
            }
        };
    }

    default Codec<List<T>> listOf() {
        return of(ListTag.class, values -> {
            ListTag l = new ListTag();
            values.forEach(v -> l.add(encode(v)));
            return l;
        }, l -> l.stream().map(this::decode).toList());
    }
}
