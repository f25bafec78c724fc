// Stand-in for Minecraft's DoubleTag.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }

    public byte getId() { return 6; }

    public Tag copy() { return this; }
}
