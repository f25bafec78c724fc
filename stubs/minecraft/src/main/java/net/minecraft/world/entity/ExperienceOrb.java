// Stand-in for Minecraft's ExperienceOrb; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class ExperienceOrb extends Entity {
    protected ExperienceOrb(EntityType<?> type, Level level) {
        super(type, level);
    }
}
