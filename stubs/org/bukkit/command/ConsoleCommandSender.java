// Stand-in for the server console: an operator whose messages print as they are.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender extends CommandSender {
    public ConsoleCommandSender(Server server) { super(server, "CONSOLE"); }
    public boolean isOp() { return true; }
    public void sendMessage(String message) { System.out.println(message); }
}
