// Stand-in for Minecraft's Marker; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Marker extends Entity {
    protected Marker(EntityType<?> type, Level level) {
        super(type, level);
    }
}
