// Stand-in for a player's persistent values, by namespace:key; the server saves them as BukkitValues.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    public final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Ignores the type; Bukkit also checks the stored type.
     */
    public boolean has(NamespacedKey key, PersistentDataType<?, ?> type) { return values.containsKey(key.toString()); }

    @SuppressWarnings("unchecked")
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) { return (Z) values.get(key.toString()); }

    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) { values.put(key.toString(), value); }
}
