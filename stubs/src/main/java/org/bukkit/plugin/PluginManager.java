// Paper API stand-in (stubs/): the loaded plug-ins, and the listeners' @EventHandler methods that events are
// handed to.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method) {
    }

    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** Disables the plug-ins in the reverse order of loading. */
    public void disablePlugins() {
        List<Plugin> reversed = new ArrayList<>(plugins);
        for (int i = reversed.size() - 1; i >= 0; i--) {
            reversed.get(i).setEnabled(false);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, where Bukkit also registers the class's own
        // non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A failing handler throws here and ends the dispatch, where Bukkit logs the
                    // error and calls the remaining handlers.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
        return event;
    }
}
