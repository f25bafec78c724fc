// Stand-in for a Bukkit server's entity: a dropped item, and the base of mobs and players.
package org.bukkit.stub;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class StubEntity implements Entity {
    final FlatWorld world;
    private final String type;
    private final UUID id = UUID.randomUUID();
    Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean removed;

    StubEntity(FlatWorld world, String type, double x, double y, double z) {
        this.world = world;
        this.type = type;
        teleport(x, y, z);
    }

    void teleport(double x, double y, double z) {
        location = new Location(world, x, y, z);
    }

    /** Moves by the velocity, which friction then halves. */
    void tick() {
        if (isValid()) {
            location.add(velocity.getX(), velocity.getY(), velocity.getZ());
            velocity.multiply(0.5);
        }
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void setVelocity(Vector velocity) {
        // The caller's vector is kept and halved in place each tick, while Bukkit copies it.
        this.velocity = velocity;
    }

    @Override
    public boolean isValid() {
        return !removed && !isDead();
    }

    @Override
    public boolean isDead() {
        // Stays false after remove(), unlike Bukkit.
        return false;
    }

    @Override
    public void remove() {
        removed = true;
    }

    String details() {
        return "";
    }

    @Override
    public String toString() {
        return String.format("%s at %.1f %.1f %.1f%s, %s", type, location.getX(), location.getY(), location.getZ(),
                details(), isValid() ? "valid" : "invalid");
    }
}
