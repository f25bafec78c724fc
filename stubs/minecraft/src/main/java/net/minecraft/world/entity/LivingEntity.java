// Stand-in for Minecraft's LivingEntity: health, damage and death.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() { return getType().maxHealth(); }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    /** Takes the damage; at 0 health the entity dies. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying() || isRemoved()) return false;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Discards the entity at once in this stub; in Minecraft a living entity that dies stays for
     * its death animation and is removed later.
     */
    protected void die(DamageSource source) { discard(); }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) { out.putFloat("Health", health); }

    @Override
    protected void readAdditionalSaveData(ValueInput in) { health = in.getFloatOr("Health", getMaxHealth()); }
}
