// Stand-in for a plug-in's key, written namespace:key, e.g. diamondbank:balance.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class NamespacedKey {
    private final String key;

    /**
     * No key check here; Bukkit rejects invalid characters.
     */
    public NamespacedKey(JavaPlugin plugin, String key) { this.key = plugin.getName().toLowerCase() + ":" + key; }
    public String toString() { return key; }
}
