// Stand-in for Minecraft's Interaction; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Interaction extends Entity {
    protected Interaction(EntityType<?> type, Level level) {
        super(type, level);
    }
}
