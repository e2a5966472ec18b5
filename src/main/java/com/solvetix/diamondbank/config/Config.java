/*
 * Turns the plugin's YAML config into static fields that the rest of the plugin reads as Config.x.
 * The constructor parses first and then fetches the currency names, because getCurrency needs the
 * locale that parseConfig sets. Parsing upgrades an older config before it reads any keys, builds
 * a locale NumberFormat, and then applies an optional pattern to it. reloadConfig reloads the
 * plugin config, re-parses it, reloads locales and fetches the currency names again.
 */
package com.solvetix.diamondbank.config;

import com.solvetix.diamondbank.DiamondBank;
import com.solvetix.diamondbank.storage.LocaleStorage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.Nullable;

public class Config {
  /**
   * Re-fetched in reloadConfig so that parseConfig reads the object getConfig returns after the
   * reload.
   */
  private FileConfiguration fc = DiamondBank.plugin.getConfig();
  private static final int config_version = 2;
  /**
   * Fields below are static, so every Config instance shares them. Each keeps its last value until
   * a parse assigns it again.
   */
  public static boolean debug = false;
  public static String locale = "";
  public static NumberFormat numberFormat = null;
  public static String decimal_format = "";
  public static String currency = "";
  public static String currency_plural = "";
  public static int max_balance = 0;
  public static int max_withdraw = 0;
  public static boolean fake_accounts = false;

  public Config() {
    parseConfig();
    getCurrency();
  }

  private void parseConfig() {
    // A missing key counts as version 0, which is below config_version, so the upgrade runs.
    int version = fc.contains("configVersion") ? fc.getInt("configVersion") : 0;
    // check if upgrade available
    if (version < config_version) { upgradeConfig(); }
    // parse config options
    if (fc.contains("debug")) { debug = fc.getBoolean("debug"); }
    // If the key is absent, locale keeps its earlier value. For the initial "" that leads
    // getNumberFormat to fall back to Locale.US.
    if (fc.contains("locale")) { locale = fc.getString("locale", "en_us"); }
    // backoff default locale
    if (locale == null) { locale = "en_us"; }
    // Rebuilt before applyDecimalFormat because applyPattern changes this object in place.
    numberFormat = getNumberFormat(locale);
    if (fc.contains("decimal_format")) {
      decimal_format = fc.getString("decimal_format");
      if (decimal_format != null) { applyDecimalFormat(decimal_format); }
    }
    // Set only when the key exists. A key removed before a reload therefore keeps its old value.
    if (fc.contains("balance.maximum")) { max_balance = fc.getInt("balance.maximum"); }
    if (fc.contains("withdraw.maximum")) { max_withdraw = fc.getInt("withdraw.maximum"); }
    if (fc.contains("fake_accounts")) { fake_accounts = fc.getBoolean("fake_accounts"); }
  }

  private void upgradeConfig() {
    DiamondBank.logger.log(Level.WARNING, "Upgrading config file to the latest version");
    // copyDefaults fills in keys missing from the file using the defaults, and saveConfig writes
    // them out with the new version.
    fc.options().copyDefaults(true);
    fc.set("configVersion", config_version);
    DiamondBank.plugin.saveConfig();
  }

  public void reloadConfig() {
    if (debug) { DiamondBank.logger.info("Reloading configuration"); }
    DiamondBank.plugin.reloadConfig();
    fc = DiamondBank.plugin.getConfig();
    parseConfig();
    // re-load localisations
    LocaleStorage.reloadLocales();
    // re-fetch currency symbol/name
    getCurrency();
  }

  public void getCurrency() {
    // Uses the Config.locale that parseConfig set, so it must run after parsing.
    Config.currency = LocaleStorage.translate("currency", Config.locale);
    Config.currency_plural = LocaleStorage.translate("currency_plural", Config.locale);
  }

  public NumberFormat getNumberFormat(@Nullable String locale) {
    Locale loc = Locale.US;
    // if language found in locale, parse to new Locale object
    if (locale != null && !locale.isEmpty() && locale.contains("_")) {
      // "de_DE" splits into "de" and "DE", giving new Locale("de","DE"). A value without "_", such
      // as "en", keeps Locale.US.
      String language = locale.split("_")[0];
      String country  = locale.split("_")[1];
      loc = new Locale(language, country);
    }
    return NumberFormat.getInstance(loc);
  }

  public void applyDecimalFormat(String decimal_format) {
    if (!decimal_format.isEmpty() ) {
      try {
        // Only a DecimalFormat takes the pattern. Any other NumberFormat is left unchanged.
        if (Config.numberFormat instanceof DecimalFormat) {
          ((DecimalFormat) Config.numberFormat).applyPattern(decimal_format);

          DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) Config.numberFormat).getDecimalFormatSymbols();
          // A grouping separator of '@' turns grouping off entirely.
          if (decimalFormatSymbols.getGroupingSeparator() == '@') { Config.numberFormat.setGroupingUsed(false); }
        }
      } catch (IllegalArgumentException | NullPointerException ignored) {}
    }
  }
}
