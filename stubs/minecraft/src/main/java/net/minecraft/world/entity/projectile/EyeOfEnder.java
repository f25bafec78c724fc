// Stand-in for Minecraft's EyeOfEnder; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class EyeOfEnder extends Entity {
    protected EyeOfEnder(EntityType<?> type, Level level) {
        super(type, level);
    }
}
