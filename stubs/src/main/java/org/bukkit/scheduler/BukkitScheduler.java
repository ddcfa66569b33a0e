// Stand-in for Paper's scheduler (stubs/): tasks run on the server's main thread when it ticks;
// tasks handed in from other threads queue safely until the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final Queue<BukkitTask> incoming = new ConcurrentLinkedQueue<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private volatile long currentTick;
    private volatile boolean disabled;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 0, -1);
    }

    /** Runs the call on the main thread at the next tick; the future holds its answer. */
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        runTask(plugin, future);
        return future;
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        // A delay of 0 still waits for the next tick, as on Paper.
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1, delay), period);
        incoming.add(task);
        // As on Paper, a disabled plug-in's task never runs.
        if (disabled) task.cancel();
        return task;
    }

    /** Cancels every task and its future, as Paper does when it disables the plug-in. */
    public void cancelTasks(Plugin plugin) {
        // Ignores the plug-in: every task stops, and later ones are cancelled, not only its own.
        disabled = true;
        incoming.forEach(BukkitTask::cancel);
        tasks.forEach(BukkitTask::cancel);
    }

    /** Runs one tick: every task that is due, then drops the finished and cancelled ones. */
    public void tick() {
        currentTick++;
        for (BukkitTask task; (task = incoming.poll()) != null; ) tasks.add(task);
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.due > currentTick) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (task.period > 0) task.due = currentTick + task.period;
            else task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
