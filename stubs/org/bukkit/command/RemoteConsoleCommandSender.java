// Stand-in for the remote console, which the stand-in server does not have.
package org.bukkit.command;

public interface RemoteConsoleCommandSender {}
