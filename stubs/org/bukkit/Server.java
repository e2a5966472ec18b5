// Stand-in for the Minecraft server: loads the plug-in that plugin.yml names, keeps one world, its
// players and their saved files, and runs commands, tab completion and async tasks.
package org.bukkit;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jnbt.*;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final World world;
    private final PluginManager plugin_manager = new PluginManager();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    public final Set<String> ops = new HashSet<>();
    public final List<Thread> tasks = new ArrayList<>();
    public final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private Map<String, Object> description;
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
        world = new World("world", new File(folder, "world"));
    }

    public void load() throws ReflectiveOperationException {
        description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, name, new File(folder, "plugins/" + name), ((Map<String, ?>) description.get("commands")).keySet());
        plugin.onEnable();
        plugin_manager.enabled.add(name);
    }

    // plugin.yml's default: true for everyone, op for operators; undeclared ones are for operators
    public boolean hasPermission(CommandSender sender, String permission) {
        Map<?, ?> declared = (Map<?, ?>) ((Map<?, ?>) description.get("permissions")).get(permission);
        String value = String.valueOf((declared != null) ? declared.get("default") : "op");
        return value.equals("true") || (value.equals("op") && sender.isOp());
    }

    /**
     * Unlike Bukkit's dispatchCommand, this returns nothing and ignores the executor's boolean, so
     * a false result would show no usage text.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        Command command = plugin.getCommand(words[0]);
        if (command == null) { sender.sendMessage("Unknown command"); return; }
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String buffer) {
        TabCompleteEvent event = new TabCompleteEvent(sender, buffer, new ArrayList<>());
        plugin_manager.callEvent(event);
        return event.getCompletions();
    }

    public Player join(String name) {
        Player player = new Player(this, name, getOfflinePlayer(name).getUniqueId());
        if (playerFile(player.getUniqueId()).exists()) {
            CompoundTag tag = read(player.getUniqueId());
            ListTag inventory = (ListTag) tag.getTag("Inventory");
            for (int i = 0; i < inventory.size(); i++) {
                CompoundTag item = (CompoundTag) inventory.get(i);
                player.getInventory().getContents()[(Byte) item.getTag("Slot").getValue()] = new ItemStack(
                    Material.matchMaterial((String) item.getTag("id").getValue()), (Byte) item.getTag("Count").getValue());
            }
            for (Tag value : ((CompoundTag) tag.getTag("BukkitValues")).getValue().values()) {
                player.getPersistentDataContainer().values.put(value.getName(), value.getValue());
            }
        }
        online.put(player.getUniqueId(), player);
        return player;
    }

    public void quit(String name) {
        save(online.remove(getOfflinePlayer(name).getUniqueId()));
    }

    // Waits for async tasks, disables the plug-in and saves the players
    public void stop() throws InterruptedException {
        for (Thread task : tasks) task.join();
        plugin.onDisable();
        for (Player player : online.values()) save(player);
    }

    public File playerFile(UUID uuid) {
        return new File(world.getWorldFolder(), "playerdata/" + uuid + ".dat");
    }

    private CompoundTag read(UUID uuid) {
        try (NBTInputStream in = new NBTInputStream(new FileInputStream(playerFile(uuid)), NBTCompression.GZIP)) {
            return (CompoundTag) in.readTag();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private void save(Player player) {
        List<Tag> items = new ArrayList<>();
        ItemStack[] contents = player.getInventory().getContents();
        for (byte slot = 0; slot < contents.length; slot++) {
            if (contents[slot] == null) continue;
            CompoundTag item = new CompoundTag("");
            item.addTag(new ByteTag("Slot", slot));
            item.addTag(new StringTag("id", "minecraft:" + contents[slot].getType().name().toLowerCase()));
            item.addTag(new ByteTag("Count", (byte) contents[slot].getAmount()));
            items.add(item);
        }
        CompoundTag values = new CompoundTag("BukkitValues");
        player.getPersistentDataContainer().values.forEach((key, value) -> values.addTag(new DoubleTag(key, (Double) value)));
        CompoundTag tag = new CompoundTag("");
        tag.addTag(new ListTag("Inventory", 10, items));
        tag.addTag(values);
        tag.addTag(new StringTag("lastKnownName", player.getName()));
        File file = playerFile(player.getUniqueId());
        file.getParentFile().mkdirs();
        try (NBTOutputStream out = new NBTOutputStream(new FileOutputStream(file), NBTCompression.GZIP)) {
            out.writeTag(tag);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public PluginManager getPluginManager() { return plugin_manager; }
    /**
     * Bukkit lists every loaded world; this stub returns only the one world named "world".
     */
    public List<World> getWorlds() { return List.of(world); }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public Collection<Player> getOnlinePlayers() { return online.values(); }
    public Player getPlayer(UUID uuid) { return online.get(uuid); }
    /**
     * Matches only the exact name here. Bukkit's getPlayer(String) also accepts a case-insensitive
     * prefix of an online player's name.
     */
    public Player getPlayer(String name) { return online.get(getOfflinePlayer(name).getUniqueId()); }

    // As in offline mode, a UUID is made from the name
    public OfflinePlayer getOfflinePlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        names.put(uuid, name);
        return getOfflinePlayer(uuid);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) { return new OfflinePlayer(this, uuid, names.get(uuid)); }

    // Every player with a saved file, and those online
    public OfflinePlayer[] getOfflinePlayers() {
        Set<UUID> played = new LinkedHashSet<>(online.keySet());
        File[] files = new File(world.getWorldFolder(), "playerdata").listFiles();
        for (File file : (files != null) ? files : new File[0]) {
            UUID uuid = UUID.fromString(file.getName().replace(".dat", ""));
            names.put(uuid, (String) read(uuid).getTag("lastKnownName").getValue());
            played.add(uuid);
        }
        return played.stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
    }
}
