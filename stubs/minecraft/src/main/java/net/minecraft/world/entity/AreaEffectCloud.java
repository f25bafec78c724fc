// Stand-in for Minecraft's AreaEffectCloud; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AreaEffectCloud extends Entity {
    protected AreaEffectCloud(EntityType<?> type, Level level) {
        super(type, level);
    }
}
