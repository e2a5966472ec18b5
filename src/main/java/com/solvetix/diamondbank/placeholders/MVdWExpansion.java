/*
 * Registers three placeholders with MVdW's PlaceholderAPI. Each one computes its value on request
 * for the viewing player: the total of on-hand and in-bank, the bank amount from
 * PlayerData.readBalance, or the on-hand amount from Balance.countAll. Nothing is registered until
 * register is called.
 */
package com.solvetix.diamondbank.placeholders;

import be.maximvdw.placeholderapi.PlaceholderAPI;
import be.maximvdw.placeholderapi.PlaceholderReplaceEvent;
import be.maximvdw.placeholderapi.PlaceholderReplacer;

import com.solvetix.diamondbank.DiamondBank;
import com.solvetix.diamondbank.modules.Balance;
import com.solvetix.diamondbank.modules.PlayerData;

import org.bukkit.entity.Player;

public class MVdWExpansion {
    private final DiamondBank plugin;
    // Prefix of all placeholders registered here
    private final String identifier;

    public MVdWExpansion(DiamondBank plugin) {
        this.plugin = plugin;
        // The plugin name in lower case. For a plugin named "Bank", the placeholders become
        // bank_balance, bank_in_bank and bank_on_hand.
        this.identifier = plugin.getName().toLowerCase();
    }

    public void register() {
        PlaceholderAPI.registerPlaceholder(this.plugin, this.identifier + "_balance", new PlaceholderReplacer() {
            @Override
            public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
                Player player = event.getPlayer();
                // Without a player there is no balance to show
                if (player == null) return "";
                double on_hand = Balance.countAll(player);
                double in_bank = PlayerData.readBalance(player.getUniqueId());
                double balance = on_hand + in_bank;
                // Rounded to a whole number with no decimals: 30 on hand plus 11.6 in the bank
                // shows "42".
                return String.format("%.0f", balance);
            }
        });

        PlaceholderAPI.registerPlaceholder(this.plugin, this.identifier + "_in_bank", new PlaceholderReplacer() {
            @Override
            public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
                Player player = event.getPlayer();
                // Each replacer reads fresh values on every request; nothing is cached between
                // calls.
                if (player == null) return "";
                double in_bank = PlayerData.readBalance(player.getUniqueId());
                return String.format("%.0f", in_bank);
            }
        });

        PlaceholderAPI.registerPlaceholder(this.plugin, this.identifier + "_on_hand", new PlaceholderReplacer() {
            @Override
            public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
                Player player = event.getPlayer();
                if (player == null) return "";
                double on_hand = Balance.countAll(player);
                return String.format("%.0f", on_hand);
            }
        });
    }
}
