// Replacement for the JNBT library: a double tag.
package org.jnbt;

public class DoubleTag extends Tag {
    public DoubleTag(String name, double value) { super(6, name, value); }
    public Double getValue() { return (Double) value; }
}
