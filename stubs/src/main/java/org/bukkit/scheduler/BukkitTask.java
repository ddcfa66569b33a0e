// Stand-in for Paper's BukkitTask (stubs/): a scheduled task, run once or every period ticks.
package org.bukkit.scheduler;

import java.util.concurrent.Future;

public class BukkitTask {

    final Runnable runnable;
    final long period;
    long due;
    private volatile boolean cancelled;

    BukkitTask(Runnable runnable, long due, long period) {
        this.runnable = runnable;
        this.due = due;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
        if (runnable instanceof Future<?> future) future.cancel(false);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
