// Stand-in for whoever sends commands; permissions follow plugin.yml's defaults.
package org.bukkit.command;

import org.bukkit.Server;

/**
 * Abstract class here; in Bukkit, CommandSender is an interface.
 */
public abstract class CommandSender {
    protected final Server server;
    private final String name;

    public CommandSender(Server server, String name) { this.server = server; this.name = name; }
    public String getName() { return name; }
    public boolean isOp() { return server.ops.contains(name); }
    public boolean hasPermission(String permission) { return server.hasPermission(this, permission); }
    public abstract void sendMessage(String message);
}
