// Stand-in for Bukkit's Entity, written from the plugin's and XSeries' calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public interface Entity {
    Location getLocation();

    UUID getUniqueId();

    void setVelocity(Vector velocity);

    boolean isValid();

    boolean isDead();

    void remove();
}
