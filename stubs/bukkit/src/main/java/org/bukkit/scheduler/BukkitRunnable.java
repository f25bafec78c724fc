// Stand-in for Bukkit's BukkitRunnable, written from the plugin's calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    long next, period;
    boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().getScheduler().schedule(this, delay, period);
    }

    /**
     * Never throws here; Bukkit throws IllegalStateException when not yet scheduled.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
