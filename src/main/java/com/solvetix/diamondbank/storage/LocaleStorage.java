/*
 * Loads translation files from the plugin data folder into the static locales map, keyed by locale
 * code, and answers lookups through translate. loadLocales first installs or refreshes the bundled
 * en_us.json. It then lists every .json file, keeps each one whose language.code matches its file
 * name, and reads all of its entries into a sorted map. Only en_us.json is replaced when outdated,
 * after a backup; other outdated files are loaded with a warning. translate uses the en_us entries
 * when the requested locale is not loaded.
 */
package com.solvetix.diamondbank.storage;

import com.solvetix.diamondbank.DiamondBank;
import com.solvetix.diamondbank.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class LocaleStorage {

    // Minimum version of locale files
    public static final int locale_version = 11;

    // Hashmap for all available locales
    public static final Map<String, TreeMap<String, String>> locales = new HashMap<>();

    public static void reloadLocales() {
        // Clearing first drops locales whose files were removed or renamed. Lookups made before
        // loading finishes see fewer entries.
        locales.clear();
        loadLocales();
    }

    public static void loadLocales() {
        installLocaleFile();
        List<String> jsonFiles = listJsonFiles();

        for (String filename : jsonFiles) {
            String locale = containsLocale(filename);
            if (!locale.isEmpty()) {

                // Add the locale's translations to the hashmap
                TreeMap<String, String> map = loadLocaleFile(filename);
                locales.put(locale, map);
            }
        }
    }

    /**
     * Copies the file to the same path plus ".backup", replacing any earlier backup. Returns false
     * on an I/O error, so the caller leaves the old file in place.
     */
    private static boolean backupFile(File fn) {
        try {
            Path source = Paths.get(fn.getAbsolutePath());
            Path dest = Paths.get(fn.getAbsolutePath() + ".backup");
            Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void installLocaleFile() {
        // Plugin data folder
        String path = DiamondBank.plugin.getDataFolder().getPath();

        // English is default
        String filename = "en_us.json";
        String fname = path + File.separator + filename;

        File dir = new File(path);
        if (!dir.exists()) {
            // Created so that saveResource and the later folder listing have a folder to work in.
            dir.mkdirs();
        }

        File fn = new File(fname);
        if (!fn.exists()) {
            // Write file if it does not exist
            DiamondBank.plugin.saveResource(filename, false);
        } else if (isOutdated(filename)) {
            // Back up and replace the file if its version is outdated
            if (backupFile(fn)) {
                // The bundled file is written over the user's copy only after a successful backup.
                // If the backup fails, the outdated file stays and is still loaded.
                DiamondBank.plugin.saveResource(filename, true);
                DiamondBank.logger.log(Level.WARNING, String.format("Warning! Locale file %s has been updated!", filename));
                DiamondBank.logger.log(Level.WARNING, "A backup of the old file has been saved with .backup extension.");
                DiamondBank.logger.log(Level.WARNING, "Please update the new file to include any customized translations.");
            } else {
                DiamondBank.logger.log(Level.WARNING, "Error! Could not backup existing locale file");
            }
        }
    }

    private static List<String> listJsonFiles() {
        List<String> files = new ArrayList<>();
        String path = DiamondBank.plugin.getDataFolder().getPath();

        File dir = new File(path);
        if (dir.exists()) {
            // The extension test ignores case, so "DE_DE.JSON" is listed, while config.yml and
            // other non-JSON files are not.
            String[] list = dir.list((file, name) -> name.toLowerCase().endsWith(".json"));
            if (list != null) files = Arrays.asList(list);
        }
        return files;
    }

    private static boolean isOutdated(String filename) {
        String path = DiamondBank.plugin.getDataFolder().getPath();
        String fname = path + File.separator + filename;

        File fn = new File(fname);
        if (fn.exists()) {
            JSONParser parser = new JSONParser();
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fname), StandardCharsets.UTF_8)) {
                JSONObject jsonObject = (JSONObject) parser.parse(reader);

                String version = (String) jsonObject.get("version");

                // The version must be a JSON string holding an integer: "10" is outdated and "11"
                // is current. A missing version, a numeric JSON value (the cast fails), or an
                // unreadable or missing file all return true.
                return (version == null) || Integer.parseInt(version) < locale_version;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns the file's language.code only when the file is named after it, as with code "de_de"
     * in de_de.json. Otherwise, or on a parse error, it returns an empty string, so loadLocales
     * skips the file.
     */
    private static String containsLocale(String filename) {
        // Plugin data folder
        String path = DiamondBank.plugin.getDataFolder().getPath();

        String fname = path + File.separator + filename;
        File fn = new File(fname);
        if (fn.exists()) {
            JSONParser parser = new JSONParser();
            String locale;
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fname), StandardCharsets.UTF_8)) {
                JSONObject jsonObject = (JSONObject) parser.parse(reader);

                // These keys contain literal dots; they are flat top-level entries, not nested
                // objects.
                String language = (String)jsonObject.get("language.name");
                String region = (String)jsonObject.get("language.region");
                locale = (String)jsonObject.get("language.code");

                if (!filename.equals(locale + ".json")) {
                    return "";
                }

                if (Config.debug) DiamondBank.logger.info(String.format("Found locale file %s", filename));
                if (Config.debug) DiamondBank.logger.info(String.format("language.name = %s", language));
                if (Config.debug) DiamondBank.logger.info(String.format("language.region = %s", region));
                if (Config.debug) DiamondBank.logger.info(String.format("language.code = %s", locale));

            } catch(Exception e) {
                e.printStackTrace();
                return "";
            }
            return locale;
        }

        return "";
    }

    /**
     * Copies every top-level entry, including version and the language.* keys. A value that is not
     * a string throws, and the map keeps only the entries added before it.
     */
    private static TreeMap<String, String> loadLocaleFile(String filename) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        // Plugin data folder
        String path = DiamondBank.plugin.getDataFolder().getPath();

        String fname = path + File.separator + filename;
        File fn = new File(fname);
        if (fn.exists()) {
            // This only warns; the file is still loaded.
            if (isOutdated(filename)) {
                DiamondBank.logger.log(Level.WARNING, String.format("Warning! Locale file %s is not the latest version!", filename));
                DiamondBank.logger.log(Level.WARNING, "File should be updated to include and missing translations");
            }

            JSONParser parser = new JSONParser();
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fname), StandardCharsets.UTF_8)) {
                JSONObject jsonObject = (JSONObject) parser.parse(reader);

                for (Object obj : jsonObject.keySet()) {
                    String key = (String) obj;
                    String value = (String)jsonObject.get(key);
                    map.put(key, value);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    // Return translated words or tell about missed or missing locale or translation
    public static String translate(String key, String loc) {
        // A loaded locale that lacks a key gives "<missing translation key>"; it does not fall
        // back to en_us.
        if (locales.containsKey(loc)) {
            if (locales.get(loc).containsKey(key)) {
                return locales.get(loc).get(key);
            } else {
                return String.format("<missing translation %s>", key);
            }
        } else {
            String fallback = "en_us";
            DiamondBank.logger.info(String.format("Error! Missing locale %s, falling back to %s", loc, fallback));
            DiamondBank.logger.info(String.format("Please check the locale in config.yml and that %s.json exists and has correct language.code", loc));
            // Changes the configured locale for the rest of the run, so callers that read
            // Config.locale afterwards pass en_us.
            Config.locale = fallback;
            if (locales.get(fallback).containsKey(key)) {
                return locales.get(fallback).get(key);
            } else {
                return String.format("<missing translation %s>", key);
            }
        }
    }
}
