// Replacement for the JNBT library: a string tag.
package org.jnbt;

public class StringTag extends Tag {
    public StringTag(String name, String value) { super(8, name, value); }
    public String getValue() { return (String) value; }
}
