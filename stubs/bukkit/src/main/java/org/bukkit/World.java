// Stand-in for Bukkit's World, written from the plugin's and XSeries' calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    Chunk getChunkAt(int x, int z);

    Block getBlockAt(int x, int y, int z);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    List<Player> getPlayers();

    void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra,
            T data);
}
