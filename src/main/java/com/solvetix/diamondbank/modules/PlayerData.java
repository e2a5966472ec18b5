/*
 * Reads and writes a player's bank balance, and counts the diamonds in a player's saved inventory.
 * For an online player the balance lives in the player's persistent data container under the
 * plugin's "balance" key. For an offline player who has played before, it is read from or written
 * into the gzip NBT file in the world's playerdata folder, under BukkitValues. For a player who
 * has never played, it goes to FakeAccount when Config.fake_accounts is on. File paths come from
 * getDataFileName, which needs the world named DiamondBank.level_name to be loaded.
 */
package com.solvetix.diamondbank.modules;

import com.solvetix.diamondbank.DiamondBank;
import com.solvetix.diamondbank.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jnbt.ByteTag;
import org.jnbt.CompoundTag;
import org.jnbt.DoubleTag;
import org.jnbt.ListTag;
import org.jnbt.NBTCompression;
import org.jnbt.NBTInputStream;
import org.jnbt.NBTOutputStream;
import org.jnbt.StringTag;
import org.jnbt.Tag;

public class PlayerData {

    /**
     * Builds <world folder>/playerdata/<uuid>.dat. When that world is not loaded it returns null,
     * and the callers then skip the file entirely.
     */
    private static String getDataFileName(UUID uuid) {
        Server server = DiamondBank.plugin.getServer();
        World world = server.getWorld(DiamondBank.level_name);
        if (world != null) {
            String path = world.getWorldFolder().getPath();
            return path + File.separator + "playerdata" + File.separator + String.format("%s.dat", uuid.toString());
        }
        return null;
    }

    /**
     * Counts diamonds in the saved file, not in the live inventory. Each DIAMOND stack adds its
     * count and each DIAMOND_BLOCK stack adds nine per block, so 3 blocks and 5 diamonds give 32.
     * Any read or parse error is printed, and the total reached so far is returned.
     */
    public static double valueOfInventory(UUID uuid) {
        double amount = 0;

        String fname = getDataFileName(uuid);
        if (fname != null) {
            try {
                FileInputStream fis = new FileInputStream(fname);
                // An empty file is skipped, so the result is 0.
                if (fis.available() > 0) {
                    try {
                        NBTInputStream nbt = new NBTInputStream(fis, NBTCompression.GZIP);
                        CompoundTag tag = (CompoundTag) nbt.readTag();

                        // Inventory
                        Tag inventoryTag = tag.getTag("Inventory");
                        if (inventoryTag == null) {
                            // The placeholder is added only to the in-memory tag and is not a
                            // ListTag. A file without Inventory therefore counts as 0, and nothing
                            // is written back.
                            inventoryTag = new CompoundTag("Inventory");
                            tag.addTag(inventoryTag);
                        }
                        if (inventoryTag instanceof ListTag) {
                            ListTag list = (ListTag) inventoryTag;
                            for (int i=0; i<list.size(); i++) {
                                Tag itemTag = list.get(i);
                                if (itemTag instanceof CompoundTag) {
                                    CompoundTag entry = (CompoundTag) itemTag;
                                    String id = null;
                                    // An entry without an id string is skipped. A missing Count
                                    // leaves 0, so that entry adds nothing.
                                    byte count = 0;
                                    Tag idTag = entry.getTag("id");
                                    if (idTag instanceof StringTag) {
                                        id = ((StringTag) idTag).getValue();
                                    }
                                    Tag countTag = entry.getTag("Count");
                                    if (countTag instanceof ByteTag) {
                                        count = ((ByteTag) countTag).getValue();
                                    }
                                    if (id != null) {
                                        // matchMaterial accepts namespaced ids such as
                                        // "minecraft:diamond" as well as plain material names.
                                        Material material = Material.matchMaterial(id);
                                        if (material == Material.DIAMOND_BLOCK) amount += count * 9;
                                        if (material == Material.DIAMOND) amount += count;
                                    }
                                }
                            }
                        }

                        nbt.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return amount;
    }

    // Read player's balance

    public static double readBalance(UUID uuid) {
        Server server = DiamondBank.plugin.getServer();
        OfflinePlayer op = server.getOfflinePlayer(uuid);

        // Online
        if (op.isOnline()) {
            Player player = op.getPlayer();
            if (player != null) {
                PersistentDataContainer pdc = player.getPersistentDataContainer();
                NamespacedKey key = new NamespacedKey(DiamondBank.plugin, "balance");
                if (pdc.has(key, PersistentDataType.DOUBLE)) {
                    Double balance = pdc.get(key, PersistentDataType.DOUBLE);
                    return (balance != null) ? balance : 0d;
                }
                // Seeds a missing key with 0, so later reads and the online writeBalance path find
                // an existing value.
                pdc.set(key, PersistentDataType.DOUBLE, 0d);
            }
            return 0d;
        }

        // Offline (with NBT Data)
        if (op.hasPlayedBefore()) {
            String fname = getDataFileName(uuid);
            if (fname != null) {
                try {
                    FileInputStream fis = new FileInputStream(fname);
                    if (fis.available() > 0) {
                        try {
                            NBTInputStream nbt = new NBTInputStream(fis, NBTCompression.GZIP);
                            CompoundTag tag = (CompoundTag) nbt.readTag();

                            // BukkitValues
                            double amount = 0;
                            Tag bukkitValuesTag = tag.getTag("BukkitValues");
                            // As in valueOfInventory, missing tags are created only in memory, so
                            // the lookup below gives 0 and the file is not changed.
                            if (bukkitValuesTag == null) {
                                bukkitValuesTag = new CompoundTag("BukkitValues");
                                tag.addTag(bukkitValuesTag);
                            }
                            if (bukkitValuesTag instanceof CompoundTag) {
                                CompoundTag bank = (CompoundTag) bukkitValuesTag;
                                Tag balanceTag = bank.getTag("diamondbank:balance");
                                if (balanceTag == null) {
                                    balanceTag = new DoubleTag("diamondbank:balance", 0);
                                    bank.addTag(balanceTag);
                                }
                                if (balanceTag instanceof DoubleTag) {
                                    DoubleTag balance = (DoubleTag) balanceTag;
                                    amount = balance.getValue();
                                }
                            }

                            nbt.close();
                            return amount;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the data file is empty or could not be read.
                return 0d;
            }
        }
        // Never played before, use account by name
        else if (Config.fake_accounts) {
            String name = op.getName();
            return FakeAccount.getBalance(name);
        }
        return 0d;
    }

    // Write player's balance

    public static void writeBalance(UUID uuid, Double amount) {
        Server server = DiamondBank.plugin.getServer();
        OfflinePlayer op = server.getOfflinePlayer(uuid);

        // Player is online
        if (op.isOnline()) {
            Player player = op.getPlayer();
            if (player != null) {
                PersistentDataContainer pdc = player.getPersistentDataContainer();
                NamespacedKey key = new NamespacedKey(DiamondBank.plugin, "balance");
                // Overwrites any earlier value stored under the key.
                pdc.set(key, PersistentDataType.DOUBLE, amount);
            }
        }

        // Player was online before
        else if (op.hasPlayedBefore()) {
            String fname = getDataFileName(uuid);
            if (fname != null) {
                CompoundTag tag = null;
                try {
                    FileInputStream fis = new FileInputStream(fname);
                    // The input must be fully closed before the new file is moved over it.
                    if (fis.available() > 0) {
                        try {
                            NBTInputStream in = new NBTInputStream(fis, NBTCompression.GZIP);
                            tag = (CompoundTag)in.readTag();
                            in.close();
                        } catch (Exception e) {
                            // A file that cannot be parsed is left as it was, and the balance is
                            // not written.
                            e.printStackTrace();
                            fis.close();
                            return;
                        }
                    }
                    fis.close();

                    // Write updated tag into memory, then to a temporary file that is moved over
                    // the old one, so a failed write leaves the old file whole
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    NBTOutputStream out = new NBTOutputStream(bytes, NBTCompression.GZIP);

                    if (tag != null) {

                        // BukkitValues
                        Tag bukkitValuesTag = tag.getTag("BukkitValues");
                        if (bukkitValuesTag == null) {
                            bukkitValuesTag = new CompoundTag("BukkitValues");
                            tag.addTag(bukkitValuesTag);
                        }
                        if (bukkitValuesTag instanceof CompoundTag) {
                            CompoundTag bank = (CompoundTag) bukkitValuesTag;
                            // The balance goes under the same BukkitValues key that readBalance
                            // looks up.
                            DoubleTag balance = new DoubleTag("diamondbank:balance", amount);
                            bank.addTag(balance);
                            tag.addTag(bank);
                            out.writeTag(tag);
                        }
                    }

                    out.close();
                    // The temporary file sits next to the target, for example <uuid>.dat.tmp, so
                    // the move happens within one folder.
                    Path tmp = Paths.get(fname + ".tmp");
                    Files.write(tmp, bytes.toByteArray());
                    Files.move(tmp, Paths.get(fname), StandardCopyOption.REPLACE_EXISTING);
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        // Never played before, use account by name
        else if (Config.fake_accounts) {
            String name = op.getName();
            FakeAccount.setBalance(name, amount);
        }
    }
}
