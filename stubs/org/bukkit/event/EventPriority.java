// Stand-in for the order of event handlers; the stand-in server calls them in registration order.
package org.bukkit.event;

/**
 * Only NORMAL here; Bukkit also has LOWEST, LOW, HIGH, HIGHEST and MONITOR.
 */
public enum EventPriority { NORMAL }
