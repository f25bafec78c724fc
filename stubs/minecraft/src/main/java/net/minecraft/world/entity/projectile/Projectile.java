// Stand-in for Minecraft's Projectile; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    protected Projectile(EntityType<?> type, Level level) {
        super(type, level);
    }
}
