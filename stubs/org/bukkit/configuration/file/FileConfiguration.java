// Stand-in for the server's YAML configuration: dotted paths into nested maps, with defaults that
// options().copyDefaults(true) merges in.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;

    public FileConfiguration(String yaml, String defaults) {
        this.values = parse(yaml);
        this.defaults = parse(defaults);
    }

    private static Map<String, Object> parse(String yaml) {
        Map<String, Object> map = new Yaml().load(yaml);
        return (map != null) ? map : new LinkedHashMap<>();
    }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) value = (value instanceof Map) ? ((Map<?, ?>) value).get(key) : null;
        return value;
    }

    public boolean contains(String path) { return get(path) != null; }
    /**
     * A missing path throws here; Bukkit returns 0 or the default.
     */
    public int getInt(String path) { return ((Number) get(path)).intValue(); }
    public boolean getBoolean(String path) { return (Boolean) get(path); }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return contains(path) ? get(path).toString() : def; }
    /**
     * Stores the dotted path as one top-level key; Bukkit's set creates nested sections.
     */
    public void set(String path, Object value) { values.put(path, value); }
    public FileConfiguration options() { return this; }
    public void copyDefaults(boolean copy) { if (copy) defaults.forEach(values::putIfAbsent); }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(values);
    }
}
