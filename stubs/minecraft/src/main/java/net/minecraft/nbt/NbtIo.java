// Stand-in for Minecraft's NbtIo: gzip-compressed binary NBT with a named root compound.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /**
     * The accounter argument is ignored here, so no byte quota or nesting-depth limit applies,
     * whereas Minecraft's reader counts bytes and depth against the accounter it is given.
     */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != 10) throw new IOException("Root tag is not a compound");
            in.readUTF();
            return (CompoundTag) read(in, 10);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            writeNamed(out, "", tag);
        }
    }

    private static void writeNamed(DataOutputStream out, String name, Tag t) throws IOException {
        out.writeByte(t.getId());
        out.writeUTF(name);
        write(out, t);
    }

    // A list of mixed kinds is written as compounds that hold each entry under "".
    private static void write(DataOutputStream out, Tag t) throws IOException {
        if (t instanceof ByteTag b) out.writeByte(b.value());
        else if (t instanceof IntTag i) out.writeInt(i.value());
        else if (t instanceof LongTag l) out.writeLong(l.value());
        else if (t instanceof FloatTag f) out.writeFloat(f.value());
        else if (t instanceof DoubleTag d) out.writeDouble(d.value());
        else if (t instanceof StringTag s) out.writeUTF(s.value());
        else if (t instanceof ListTag l) {
            byte id = l.isEmpty() ? 0 : l.get(0).getId();
            boolean mixed = l.stream().anyMatch(e -> e.getId() != id);
            out.writeByte(mixed ? 10 : id);
            out.writeInt(l.size());
            for (Tag e : l) {
                if (!mixed) write(out, e);
                else {
                    writeNamed(out, "", e);
                    out.writeByte(0);
                }
            }
        } else if (t instanceof CompoundTag c) {
            for (String k : c.keySet()) writeNamed(out, k, c.get(k));
            out.writeByte(0);
        } else throw new IOException("Cannot write " + t);
    }

    /**
     * Only byte, int, long, float, double, string, list and compound kinds are read here and
     * written by write; short, byte-array, int-array and long-array tags give an IOException,
     * while Minecraft's NbtIo handles them.
     */
    private static Tag read(DataInputStream in, int id) throws IOException {
        return switch (id) {
            case 1 -> ByteTag.valueOf(in.readByte());
            case 3 -> IntTag.valueOf(in.readInt());
            case 4 -> new LongTag(in.readLong());
            case 5 -> new FloatTag(in.readFloat());
            case 6 -> DoubleTag.valueOf(in.readDouble());
            case 8 -> StringTag.valueOf(in.readUTF());
            case 9 -> {
                int type = in.readByte(), n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) {
                    Tag e = read(in, type);
                    l.add(e instanceof CompoundTag c && c.keySet().equals(Set.of("")) ? c.get("") : e);
                }
                yield l;
            }
            case 10 -> {
                CompoundTag c = new CompoundTag();
                for (int t; (t = in.readByte()) != 0; ) c.put(in.readUTF(), read(in, t));
                yield c;
            }
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
