// Paper API stand-in (stubs/): a scheduled task; a cancelled one does not run again.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable runnable;
    final long period;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Runnable runnable, long nextTick, long period) {
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
