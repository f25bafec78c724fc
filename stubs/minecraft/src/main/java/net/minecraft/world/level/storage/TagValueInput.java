// Stand-in for Minecraft's TagValueInput: reads save data from a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) { this.tag = tag; }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        // Reporter and registries are dropped here, whereas Minecraft's version keeps them for
        // registry-aware decoding and for reporting problems.
        return new TagValueInput(tag);
    }

    public int getIntOr(String key, int d) { return tag.getIntOr(key, d); }

    public long getLongOr(String key, long d) { return tag.getLongOr(key, d); }

    public float getFloatOr(String key, float d) { return tag.getFloatOr(key, d); }

    public double getDoubleOr(String key, double d) { return tag.getDoubleOr(key, d); }

    public String getStringOr(String key, String d) { return tag.getStringOr(key, d); }

    public boolean getBooleanOr(String key, boolean d) { return tag.getBooleanOr(key, d); }

    public Optional<String> getString(String key) { return tag.getString(key); }

    private static <T> Optional<T> decode(Codec<T> codec, Tag t) {
        try {
            return Optional.ofNullable(t).map(codec::decode);
        } catch (RuntimeException e) {
            // Failed decodes end silently as empty here, while Minecraft reports them to the
            // problem reporter.
            return Optional.empty();
        }
    }

    public <T> Optional<T> read(String key, Codec<T> codec) { return decode(codec, tag.get(key)); }

    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        ListTag list = tag.getListOrEmpty(key);
        return () -> list.stream().flatMap(t -> decode(codec, t).stream());
    }

    public Optional<ValueInput> child(String key) { return tag.getCompound(key).map(TagValueInput::new); }
}
