// Stand-in for Minecraft's CompoundTag: named tags in insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(CompoundTag.class, CompoundTag::copy, CompoundTag::copy);
    /**
     * Keys keep insertion order here; Minecraft's CompoundTag holds them in a hash map, so its key
     * order is not fixed.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    static Number num(Tag t, Number d) {
        if (t instanceof ByteTag b) return b.value();
        if (t instanceof IntTag i) return i.value();
        if (t instanceof LongTag l) return l.value();
        if (t instanceof FloatTag f) return f.value();
        return t instanceof DoubleTag v ? v.value() : d;
    }

    public byte getId() { return 10; }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }

    public void putLong(String key, long v) { put(key, new LongTag(v)); }

    public void putFloat(String key, float v) { put(key, new FloatTag(v)); }

    public void putDouble(String key, double v) { put(key, DoubleTag.valueOf(v)); }

    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }

    public void putBoolean(String key, boolean v) { put(key, ByteTag.valueOf(v)); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public void remove(String key) { tags.remove(key); }

    public Set<String> keySet() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    /**
     * A float or double tag is truncated toward zero here, so -1.5 gives -1, where Minecraft
     * floors it and gives -2.
     */
    public int getIntOr(String key, int d) { return num(get(key), d).intValue(); }

    public long getLongOr(String key, long d) { return num(get(key), d).longValue(); }

    public float getFloatOr(String key, float d) { return num(get(key), d).floatValue(); }

    public double getDoubleOr(String key, double d) { return num(get(key), d).doubleValue(); }

    public boolean getBooleanOr(String key, boolean d) { return num(get(key), d ? 1 : 0).doubleValue() != 0; }

    public String getStringOr(String key, String d) { return getString(key).orElse(d); }

    public Optional<String> getString(String key) {
        return get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(String key) {
        return get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    public int hashCode() { return tags.hashCode(); }

    public String toString() { return tags.toString(); }
}
