// Stand-in for a server task; the server waits for async tasks when it stops.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskAsynchronously(JavaPlugin plugin) {
        Thread thread = new Thread(this);
        plugin.getServer().tasks.add(thread);
        thread.start();
    }
}
