package com.solvetix.diamondbank;

import com.solvetix.diamondbank.config.Config;
import com.solvetix.diamondbank.listeners.CommandHandler;
import com.solvetix.diamondbank.listeners.CommandListener;
import com.solvetix.diamondbank.modules.FakeAccount;
import com.solvetix.diamondbank.placeholders.MVdWExpansion;
import com.solvetix.diamondbank.storage.LocaleStorage;

import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class DiamondBank extends JavaPlugin {
  public static DiamondBank plugin;
  public static Logger logger;
  // Permission prefix and the plugin's own command
  public static String prefix = "diamondbank";
  // Main world, whose folder holds playerdata/<uuid>.dat
  public static String level_name;
  // Kept for /diamondbank reload
  public static Config config;

  @Override
  public void onEnable() {
    plugin = this;
    logger = getLogger();
    // Plug-ins enable after the worlds load by default, so index 0 is the main world.
    level_name = getServer().getWorlds().get(0).getName();
    // Writes config.yml only when it is missing, before Config reads it.
    saveDefaultConfig();
    // The Config constructor translates the currency names, so en_us must be loaded first.
    LocaleStorage.loadLocales();
    config = new Config();
    FakeAccount.onEnable();
    getServer().getPluginManager().registerEvents(new CommandListener(), this);
    CommandHandler handler = new CommandHandler();
    // Both commands must be declared in plugin.yml, or getCommand gives null here.
    getCommand("bank").setExecutor(handler);
    getCommand(prefix).setExecutor(handler);
    // The expansion is optional; without MVdWPlaceholderAPI nothing is registered.
    if (getServer().getPluginManager().isPluginEnabled("MVdWPlaceholderAPI")) {
      new MVdWExpansion(this).register();
    }
  }

  @Override
  public void onDisable() {
    FakeAccount.onDisable();
  }
}
