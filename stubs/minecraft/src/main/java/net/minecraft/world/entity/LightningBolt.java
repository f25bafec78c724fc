// Stand-in for Minecraft's LightningBolt; no such entity is made here, the mod only tests for the kind.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LightningBolt extends Entity {
    protected LightningBolt(EntityType<?> type, Level level) {
        super(type, level);
    }
}
