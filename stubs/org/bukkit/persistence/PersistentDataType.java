// Stand-in for the type of a persistent value; the plug-in keeps doubles.
package org.bukkit.persistence;

public interface PersistentDataType<T, Z> {
    PersistentDataType<Double, Double> DOUBLE = new PersistentDataType<>() {};
}
