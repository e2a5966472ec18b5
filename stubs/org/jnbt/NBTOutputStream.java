// Replacement for the JNBT library: writes a gzipped NBT tag of any type.
package org.jnbt;

import java.io.*;
import java.util.zip.GZIPOutputStream;

public class NBTOutputStream extends DataOutputStream {
    public NBTOutputStream(OutputStream out, NBTCompression compression) throws IOException { super(new GZIPOutputStream(out)); }

    public void writeTag(Tag tag) throws IOException {
        writeByte(tag.type);
        writeUTF(tag.getName());
        writePayload(tag);
    }

    private void writePayload(Tag tag) throws IOException {
        // A type id outside 1 to 12 writes no payload here; JNBT's writer throws an IOException
        // instead.
        switch (tag.type) {
            case 1: writeByte((Byte) tag.value); break;
            case 2: writeShort((Short) tag.value); break;
            case 3: writeInt((Integer) tag.value); break;
            case 4: writeLong((Long) tag.value); break;
            case 5: writeFloat((Float) tag.value); break;
            case 6: writeDouble((Double) tag.value); break;
            case 7:
                writeInt(((byte[]) tag.value).length);
                write((byte[]) tag.value);
                break;
            case 8: writeUTF((String) tag.value); break;
            case 9:
                ListTag list = (ListTag) tag;
                writeByte(list.element_type);
                writeInt(list.size());
                for (Tag element : list.getValue()) writePayload(element);
                break;
            case 10:
                for (Tag child : ((CompoundTag) tag).getValue().values()) writeTag(child);
                writeByte(0);
                break;
            case 11:
                writeInt(((int[]) tag.value).length);
                for (int i : (int[]) tag.value) writeInt(i);
                break;
            case 12:
                writeInt(((long[]) tag.value).length);
                for (long l : (long[]) tag.value) writeLong(l);
                break;
        }
    }
}
