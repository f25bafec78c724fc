// Stand-in for Bukkit's Server, written from the plugin's and XSeries' calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();

    void broadcastMessage(String message);

    Player getPlayer(UUID id);

    World getWorld(String name);
}
