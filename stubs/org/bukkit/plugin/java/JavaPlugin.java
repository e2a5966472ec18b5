// Stand-in for the server's plug-in base class: data folder, config.yml, resources and commands.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private File data_folder;
    private FileConfiguration config;
    private final Map<String, Command> commands = new HashMap<>();

    // What the real plug-in loader sets up
    public void init(Server server, String name, File data_folder, Set<String> commands) {
        this.server = server;
        this.name = name;
        this.data_folder = data_folder;
        for (String command : commands) this.commands.put(command, new Command(command));
    }

    public void onEnable() {}
    public void onDisable() {}
    public Server getServer() { return server; }
    public String getName() { return name; }
    public File getDataFolder() { return data_folder; }
    /**
     * A plain Logger by name, unlike Bukkit's plug-in logger that prefixes the plug-in name.
     */
    public Logger getLogger() { return Logger.getLogger(name); }
    public Command getCommand(String name) { return commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    // config.yml from the data folder, the jar's config.yml as defaults
    public void reloadConfig() {
        File file = new File(data_folder, "config.yml");
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // A jar without config.yml fails here, since the null stream is read.
            config = new FileConfiguration(file.exists() ? Files.readString(file.toPath()) : "", new String(defaults.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void saveConfig() {
        try {
            Files.writeString(new File(data_folder, "config.yml").toPath(), config.saveToString());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public void saveResource(String path, boolean replace) {
        File file = new File(data_folder, path);
        // Returns silently when the file exists; Bukkit logs a warning instead.
        if (file.exists() && !replace) return;
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
