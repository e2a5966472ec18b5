// Replacement for the JNBT library: a named NBT tag, whose type id says what its value holds.
// Types without a class of their own here (short, int, long, float and the arrays) are plain Tags.
package org.jnbt;

public class Tag {
    final int type;
    private final String name;
    final Object value;

    public Tag(int type, String name, Object value) { this.type = type; this.name = name; this.value = value; }
    public String getName() { return name; }
    public Object getValue() { return value; }
}
