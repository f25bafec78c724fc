// Stand-in for Minecraft's FloatTag.
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
    public byte getId() { return 5; }

    public Tag copy() { return this; }
}
