// Stand-in for Minecraft's BlockAttachedEntity; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class BlockAttachedEntity extends Entity {
    protected BlockAttachedEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
