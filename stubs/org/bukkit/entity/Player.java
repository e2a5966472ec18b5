// Stand-in for an online player: a command sender with an inventory and persistent data.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Player extends CommandSender {
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Player(Server server, String name, UUID uuid) { super(server, name); this.uuid = uuid; }
    public UUID getUniqueId() { return uuid; }
    public PlayerInventory getInventory() { return inventory; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    /**
     * Prints to standard output with the name prefixed, rather than messaging a client.
     */
    public void sendMessage(String message) { System.out.println("[" + getName() + "] " + message); }
}
