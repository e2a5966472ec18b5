// Replacement for the JNBT library: a list of unnamed tags of one type.
package org.jnbt;

import java.util.List;

public class ListTag extends Tag {
    final int element_type;

    public ListTag(String name, int element_type, List<Tag> value) { super(9, name, value); this.element_type = element_type; }
    @SuppressWarnings("unchecked")
    public List<Tag> getValue() { return (List<Tag>) value; }
    public int size() { return getValue().size(); }
    public Tag get(int index) { return getValue().get(index); }
}
