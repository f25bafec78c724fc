// Stand-in for a Bukkit server's living entity: health, damage and death.
package org.bukkit.stub;

import org.bukkit.entity.LivingEntity;

public class StubMob extends StubEntity implements LivingEntity {
    private double health;

    StubMob(FlatWorld world, String type, double x, double y, double z, double health) {
        super(world, type, x, y, z);
        this.health = health;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // Clamps below zero with no maximum; Bukkit throws IllegalArgumentException outside zero
        // to max health.
        this.health = Math.max(0, health);
    }

    @Override
    public void damage(double amount) {
        setHealth(health - amount);
    }

    @Override
    public boolean isDead() {
        return health <= 0;
    }

    @Override
    String details() {
        return String.format(", health %.1f, %s", health, isDead() ? "dead" : "alive");
    }
}
