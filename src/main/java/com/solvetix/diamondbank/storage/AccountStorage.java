/*
 * Stores name-based account balances as one JSON object in the plugin's data folder, read and
 * written as UTF-8 with json-simple. Callers load the whole map and later pass back a complete
 * map, which replaces the file.
 */
package com.solvetix.diamondbank.storage;

import com.solvetix.diamondbank.DiamondBank;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Keeps the name-based accounts as one JSON object of name to balance in the data folder.
 */
public class AccountStorage {

    private static final String filename = "accounts.json";

    // No file gives an empty map
    public static TreeMap<String, Double> loadAccountsFile() {
        // A TreeMap keeps names sorted, so the saved file lists them in name order.
        TreeMap<String, Double> map = new TreeMap<String, Double>();
        File fn = new File(DiamondBank.plugin.getDataFolder(), filename);
        if (fn.exists()) {
            JSONParser parser = new JSONParser();
            try (Reader reader = new InputStreamReader(new FileInputStream(fn), StandardCharsets.UTF_8)) {
                JSONObject jsonObject = (JSONObject) parser.parse(reader);
                for (Object key : jsonObject.keySet()) {
                    // Integer and decimal JSON numbers both become double. A non-numeric value
                    // throws ClassCastException, which is caught below, keeping the entries read
                    // before it.
                    map.put((String) key, ((Number) jsonObject.get(key)).doubleValue());
                }
            } catch(Exception e) {
                // Read errors are only printed; the caller gets a partial or empty map.
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * synchronized stops two saves from writing the file at once; loading does not take this lock.
     */
    public static synchronized void saveAccountsFile(TreeMap<String, Double> accounts) {
        File fn = new File(DiamondBank.plugin.getDataFolder(), filename);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(fn), StandardCharsets.UTF_8)) {
            JSONObject.writeJSONString(accounts, writer);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
