// Paper API stand-in (stubs/): a class whose @EventHandler methods are registered for events.
package org.bukkit.event;

public interface Listener {
}
