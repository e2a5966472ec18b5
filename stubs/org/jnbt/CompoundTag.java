// Replacement for the JNBT library: named tags in their order; adding one replaces any of that name.
package org.jnbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag extends Tag {
    public CompoundTag(String name) { super(10, name, new LinkedHashMap<String, Tag>()); }
    @SuppressWarnings("unchecked")
    public Map<String, Tag> getValue() { return (Map<String, Tag>) value; }
    public Tag getTag(String name) { return getValue().get(name); }
    public void addTag(Tag tag) { getValue().put(tag.getName(), tag); }
}
