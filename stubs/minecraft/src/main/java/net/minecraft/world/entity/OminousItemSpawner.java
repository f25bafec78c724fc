// Stand-in for Minecraft's OminousItemSpawner; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class OminousItemSpawner extends Entity {
    protected OminousItemSpawner(EntityType<?> type, Level level) {
        super(type, level);
    }
}
