// Stand-in for Bukkit's LivingEntity, written from the plugin's calls.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    double getHealth();

    void setHealth(double health);

    void damage(double amount);
}
