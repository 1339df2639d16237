// Paper API stand-in (stubs/): an event handed to the listeners' @EventHandler methods; the server reads
// isCancelled afterwards where the event can be cancelled.
package org.bukkit.event;

public abstract class Event {

    /**
     * Every event here can be cancelled, while in Bukkit only Cancellable events can.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
