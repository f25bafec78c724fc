// Stand-in for Minecraft's ListTag; entries may be of different kinds.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte getId() { return 9; }

    public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : list) l.add(t.copy());
        return l;
    }

    public Tag get(int i) { return list.get(i); }

    public int size() { return list.size(); }

    public Tag set(int i, Tag t) { return list.set(i, t); }

    public void add(int i, Tag t) { list.add(i, t); }

    public Tag remove(int i) { return list.remove(i); }

    private Tag at(int i) { return i >= 0 && i < size() ? get(i) : null; }

    public String getStringOr(int i, String d) { return at(i) instanceof StringTag s ? s.value() : d; }

    public double getDoubleOr(int i, double d) { return CompoundTag.num(at(i), d).doubleValue(); }

    public int getIntOr(int i, int d) { return CompoundTag.num(at(i), d).intValue(); }

    public CompoundTag getCompoundOrEmpty(int i) { return at(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    public Stream<CompoundTag> compoundStream() {
        return list.stream().filter(CompoundTag.class::isInstance).map(CompoundTag.class::cast);
    }
}
