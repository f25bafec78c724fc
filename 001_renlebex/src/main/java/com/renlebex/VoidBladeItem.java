package com.renlebex;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The blade that destroys black holes: right-click to fire at the one you are looking at, or a normal sword swing when one is
 * right next to you.
 */
public class VoidBladeItem extends Item {

    public VoidBladeItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        // Firing happens on the server only. SUCCESS is returned on both sides, including when no
        // world state exists and nothing fires.
        if (player instanceof ServerPlayer serverPlayer && HoleManager.state != null) {
            HoleManager.fireSword(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }
}
