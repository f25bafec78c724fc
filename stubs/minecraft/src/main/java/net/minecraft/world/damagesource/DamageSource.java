// Stand-in for Minecraft's DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;

    public DamageSource(Holder<DamageType> type, Entity causing) {
        this.type = type;
    }

    /** The death message for the victim, through the language table. */
    public String deathMessage(String victim) {
        return Language.get("death.attack." + type.value().msgId()).replace("%1$s", victim);
    }
}
