// Replacement for the JNBT library: a byte tag.
package org.jnbt;

public class ByteTag extends Tag {
    public ByteTag(String name, byte value) { super(1, name, value); }
    public Byte getValue() { return (Byte) value; }
}
