// Stand-in for Bukkit's scheduler: one main thread runs queued tasks in order; timers run on their own threads.
package org.bukkit.scheduler;

import java.util.concurrent.*;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    /**
     * A single timer thread runs all timers, one at a time; Bukkit gives async tasks a thread
     * pool.
     */
    private final ScheduledExecutorService timers = Executors.newScheduledThreadPool(1, task -> {
        Thread thread = new Thread(task, "Scheduler timer");
        thread.setDaemon(true);
        return thread;
    });
    private final Thread main = new Thread(this::runQueue, "Server thread");

    public BukkitScheduler() {
        main.setDaemon(true);
        main.start();
    }

    private void runQueue() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                safely(queue.take()).run();
            } catch (InterruptedException exception) {
                return;
            }
        }
    }

    private static Runnable safely(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException | Error exception) {
                exception.printStackTrace();
            }
        };
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == main;
    }

    /**
     * Runs when the main thread is free, with no ticks.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        queue.add(task);
        return () -> queue.remove(task);
    }

    /** Delay and period are in ticks, 20 to a second. */
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        ScheduledFuture<?> future = timers.scheduleAtFixedRate(safely(task), delay * 50, period * 50, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }

    public void shutdown() {
        main.interrupt();
        timers.shutdownNow();
    }
}
