// Stand-in for the event fired when a sender asks for completions of what they typed.
package org.bukkit.event.server;

import java.util.List;
import org.bukkit.command.CommandSender;

public class TabCompleteEvent {
    private final CommandSender sender;
    private final String buffer;
    private List<String> completions;

    public TabCompleteEvent(CommandSender sender, String buffer, List<String> completions) {
        this.sender = sender; this.buffer = buffer; this.completions = completions;
    }
    public CommandSender getSender() { return sender; }
    public String getBuffer() { return buffer; }
    public List<String> getCompletions() { return completions; }
    public void setCompletions(List<String> completions) { this.completions = completions; }
    /**
     * Always false here; Bukkit's event can be cancelled.
     */
    public boolean isCancelled() { return false; }
}
