/*
 * Keeps balances for accounts known only by name in a sorted in-memory map. onEnable replaces the
 * map with the one AccountStorage loads, so it must run before any lookup, and onDisable writes
 * the whole map back. setBalance changes the map and then schedules an async save of a snapshot.
 * getBalance adds a zero entry for an unseen name but does not save it.
 */
package com.solvetix.diamondbank.modules;

import com.solvetix.diamondbank.DiamondBank;
import com.solvetix.diamondbank.storage.AccountStorage;

import java.util.TreeMap;

import org.bukkit.scheduler.BukkitRunnable;

public class FakeAccount {
    // Balances of accounts kept by name instead of player data
    private static TreeMap<String, Double> fake_accounts = new TreeMap<String, Double>();

    private static void loadAccounts() { fake_accounts = AccountStorage.loadAccountsFile(); }
    private static void saveAccounts() { AccountStorage.saveAccountsFile(fake_accounts); }

    /**
     * Writes a copy of the whole map, not just this account, on an async task. Unknown names are
     * skipped.
     */
    private static void saveAccount(String accountName) {
        if (fake_accounts.containsKey(accountName)) {
            // The copy is taken on the calling thread, so the async task writes a fixed snapshot
            // while the live map keeps changing.
            TreeMap<String, Double> accounts = new TreeMap<String, Double>(fake_accounts);
            new BukkitRunnable() {
                public void run() {
                    AccountStorage.saveAccountsFile(accounts);
                }
            }.runTaskAsynchronously(DiamondBank.plugin);
        }
    }

    public static boolean hasBalance(String accountName, double amount) {
        if (fake_accounts.containsKey(accountName)) {
            // The test is strictly greater: asking whether a balance of 10 covers 10 gives false,
            // and an unknown name also gives false.
            return (fake_accounts.get(accountName) > amount);
        }
        return false;
    }

    public static double getBalance(String accountName) {
        if (fake_accounts.containsKey(accountName)) {
            return fake_accounts.get(accountName);
        }
        fake_accounts.put(accountName, 0d);
        return 0d;
    }

    public static void setBalance(String accountName, double balance) {
        if (fake_accounts.containsKey(accountName)) {
            fake_accounts.replace(accountName, balance);
        } else {
            fake_accounts.put(accountName, balance);
        }
        saveAccount(accountName);
    }

    public static void onEnable() {
        loadAccounts();
    }

    public static void onDisable() {
        saveAccounts();
    }
}
