// Stand-in for Bukkit's scheduler: runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long tick;

    public void runTask(JavaPlugin plugin, Runnable task) {
        schedule(new BukkitRunnable() {
            @Override
            public void run() {
                task.run();
            }
        }, 0, 0);
    }

    void schedule(BukkitRunnable task, long delay, long period) {
        task.next = tick + Math.max(1, delay);
        task.period = period;
        tasks.add(task);
    }

    public void tick() {
        tick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= tick) {
                task.run();
                task.next += task.period;
                // A period of zero runs once here; Bukkit's scheduler repeats a zero period every
                // tick.
                task.cancelled |= task.period <= 0;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
