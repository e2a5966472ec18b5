// Stand-in for MVdWPlaceholderAPI: the player a placeholder is asked for.
package be.maximvdw.placeholderapi;

import org.bukkit.entity.Player;

public class PlaceholderReplaceEvent {
    private final Player player;

    public PlaceholderReplaceEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
}
