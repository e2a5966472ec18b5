// Stand-in for a player's 36 slots, each a stack of at most 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];

    public ItemStack[] getContents() { return contents; }

    // Fills stacks of the same type and empty slots; returns what did not fit, by argument index
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                if (contents[slot] == null) contents[slot] = new ItemStack(items[i].getType(), 0);
                if (contents[slot].getType() != items[i].getType()) continue;
                // Caps every type at 64, unlike Bukkit, which uses the material's own maximum
                // stack size.
                int moved = Math.min(amount, 64 - contents[slot].getAmount());
                contents[slot].setAmount(contents[slot].getAmount() + moved);
                amount -= moved;
            }
            if (amount > 0) left.put(i, new ItemStack(items[i].getType(), amount));
        }
        return left;
    }

    // Takes from stacks of the same type; returns what was not there, by argument index
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                if (contents[slot] == null || contents[slot].getType() != items[i].getType()) continue;
                int moved = Math.min(amount, contents[slot].getAmount());
                contents[slot].setAmount(contents[slot].getAmount() - moved);
                if (contents[slot].getAmount() == 0) contents[slot] = null;
                amount -= moved;
            }
            if (amount > 0) left.put(i, new ItemStack(items[i].getType(), amount));
        }
        return left;
    }
}
