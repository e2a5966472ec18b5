// Replacement for the JNBT library: reads a gzipped NBT tag of any type.
package org.jnbt;

import java.io.*;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class NBTInputStream extends DataInputStream {
    public NBTInputStream(InputStream in, NBTCompression compression) throws IOException { super(new GZIPInputStream(in)); }

    public Tag readTag() throws IOException {
        int type = readByte();
        return readPayload(type, readUTF());
    }

    private Tag readPayload(int type, String name) throws IOException {
        switch (type) {
            case 1: return new ByteTag(name, readByte());
            case 2: return new Tag(type, name, readShort());
            case 3: return new Tag(type, name, readInt());
            case 4: return new Tag(type, name, readLong());
            case 5: return new Tag(type, name, readFloat());
            case 6: return new DoubleTag(name, readDouble());
            case 7:
                byte[] bytes = new byte[readInt()];
                readFully(bytes);
                return new Tag(type, name, bytes);
            case 8: return new StringTag(name, readUTF());
            case 9:
                int element_type = readByte();
                List<Tag> list = new ArrayList<>();
                for (int i = readInt(); i > 0; i--) list.add(readPayload(element_type, ""));
                return new ListTag(name, element_type, list);
            case 10:
                // Children keep their file order here; JNBT's reader collects them into a HashMap
                // without order.
                CompoundTag compound = new CompoundTag(name);
                for (int t = readByte(); t != 0; t = readByte()) compound.addTag(readPayload(t, readUTF()));
                return compound;
            case 11:
                int[] ints = new int[readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = readInt();
                return new Tag(type, name, ints);
            case 12:
                long[] longs = new long[readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = readLong();
                return new Tag(type, name, longs);
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
