// Stand-in for a player known by UUID, online or not; one with a saved file has played before.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public class OfflinePlayer {
    private final Server server;
    private final UUID uuid;
    private final String name;

    public OfflinePlayer(Server server, UUID uuid, String name) { this.server = server; this.uuid = uuid; this.name = name; }
    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public Player getPlayer() { return server.getPlayer(uuid); }
    public boolean isOnline() { return getPlayer() != null; }
    public boolean hasPlayedBefore() { return server.playerFile(uuid).exists(); }
}
