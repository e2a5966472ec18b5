package com.solvetix.diamondbank.modules;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Diamonds a player carries. A block counts as 9, as in PlayerData.valueOfInventory.
 */
public class Balance {

    public static double countAll(Player player) {
        double amount = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) continue;
            if (item.getType() == Material.DIAMOND_BLOCK) amount += item.getAmount() * 9;
            if (item.getType() == Material.DIAMOND) amount += item.getAmount();
        }
        return amount;
    }

    /**
     * Takes loose diamonds first, then breaks as many blocks as still needed and gives back the
     * change. The caller checks that the player carries enough.
     */
    public static void take(Player player, int amount) {
        PlayerInventory inventory = player.getInventory();
        // removeItem returns what it could not remove, keyed from 0; null when every diamond was
        // there.
        ItemStack missing = inventory.removeItem(new ItemStack(Material.DIAMOND, amount)).get(0);
        if (missing != null) {
            // E.g. 5 loose and 12 asked: 7 missing, (7 + 8) / 9 = 1 block broken, 2 given back.
            int blocks = (missing.getAmount() + 8) / 9;
            inventory.removeItem(new ItemStack(Material.DIAMOND_BLOCK, blocks));
            int change = blocks * 9 - missing.getAmount();
            if (change > 0) inventory.addItem(new ItemStack(Material.DIAMOND, change));
        }
    }

    // Returns how many did not fit in the inventory
    public static int give(Player player, int amount) {
        // addItem returns the leftover under key 0, or nothing when all fit.
        ItemStack left = player.getInventory().addItem(new ItemStack(Material.DIAMOND, amount)).get(0);
        return (left != null) ? left.getAmount() : 0;
    }
}
