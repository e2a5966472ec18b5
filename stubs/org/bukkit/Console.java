// The console example: runs the stand-in server in the current folder, one action a line from
// standard input, with the MVdWPlaceholderAPI stand-in installed and enabled.
package org.bukkit;

import be.maximvdw.placeholderapi.PlaceholderAPI;
import java.io.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Console {
    public static void main(String[] args) throws Exception {
        Server server = start(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
            run(server, (line != null) ? line : "stop");
        } while (line != null && !line.equals("stop"));
    }

    public static Server start(File folder) throws ReflectiveOperationException {
        Server server = new Server(folder);
        server.getPluginManager().enabled.add("MVdWPlaceholderAPI");
        server.load();
        return server;
    }

    public static void run(Server server, String line) throws InterruptedException {
        String[] words = line.split(" ", 3);
        Player player = (words.length > 1) ? server.getPlayer(words[1]) : null;
        switch (words[0]) {
            case "join": server.join(words[1]); break;
            case "quit": server.quit(words[1]); break;
            case "op": server.ops.add(words[1]); break;
            case "stop": server.stop(); break;
            case "give":
                String[] item = words[2].split(" ");
                player.getInventory().addItem(new ItemStack(Material.matchMaterial(item[0]), Integer.parseInt(item[1])));
                break;
            case "as":
                if (words[2].startsWith("/")) server.dispatch(player, words[2]);
                else System.out.println("<" + words[1] + "> " + words[2]);
                break;
            case "tab":
                System.out.println(String.join(" ", server.tabComplete(words[1].equals("console") ? server.console : player, words[2])));
                break;
            case "placeholder": System.out.println(PlaceholderAPI.replace(player, words[2])); break;
            default: server.dispatch(server.console, line);
        }
    }
}
