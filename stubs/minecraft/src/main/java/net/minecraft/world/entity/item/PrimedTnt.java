// Stand-in for Minecraft's PrimedTnt; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class PrimedTnt extends Entity {
    protected PrimedTnt(EntityType<?> type, Level level) {
        super(type, level);
    }
}
