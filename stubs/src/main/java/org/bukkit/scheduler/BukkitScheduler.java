// Paper API stand-in (stubs/): main-thread tasks and timers run tick by tick, when the Server ticks; async
// tasks run at once on threads of their own.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final AtomicInteger asyncRunning = new AtomicInteger();
    private volatile long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    /** A delay of 0 runs on the next tick; a period of 0 runs once. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of 0 runs once here, while Bukkit runs it every tick and runs only a negative
        // period once.
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        asyncRunning.incrementAndGet();
        new Thread(() -> {
            try {
                task.run();
            } finally {
                asyncRunning.decrementAndGet();
            }
        }).start();
        return new BukkitTask(task, 0, 0);
    }

    /** True while main-thread tasks wait or async tasks run. */
    public boolean isBusy() {
        return !tasks.isEmpty() || asyncRunning.get() > 0;
    }

    /** Waits while only async tasks are left, so that what they hand to the main thread is seen. */
    public void awaitAsync() {
        while (tasks.isEmpty() && asyncRunning.get() > 0) {
            Thread.onSpinWait();
        }
    }

    /** Runs the main-thread tasks that are due at the next tick. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : tasks) {
            if (!task.isCancelled() && task.nextTick <= currentTick) {
                task.runnable.run();
                task.nextTick = currentTick + task.period;
            }
            if (task.isCancelled() || task.period <= 0 && task.nextTick <= currentTick) {
                tasks.remove(task);
            }
        }
    }

    public void cancelTasks() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }
}
