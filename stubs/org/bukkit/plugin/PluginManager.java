// Stand-in: the enabled plug-ins' names, and the listeners whose @EventHandler methods get events.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    public final Set<String> enabled = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * Ignores the plugin argument, unlike Bukkit.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }
    public boolean isPluginEnabled(String name) { return enabled.contains(name); }

    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            // Only public methods are scanned; Bukkit also registers non-public handlers.
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            }
        }
    }
}
