// Stand-in for the server's item types: the two that the plug-in counts.
package org.bukkit;

public enum Material {
    DIAMOND, DIAMOND_BLOCK;

    // Takes "diamond" or "minecraft:diamond"; null for anything else
    public static Material matchMaterial(String name) {
        try {
            // Unlike Bukkit, spaces are not read as underscores here.
            return valueOf(name.replaceFirst("^minecraft:", "").toUpperCase());
        } catch (IllegalArgumentException e) { return null; }
    }
}
