/*
 * Makes the Singularity crystal open a black hole in front of the player: on the server, once
 * HoleManager.state exists, it spawns the hole and consumes one crystal unless the player is in
 * creative. Use reports SUCCESS on both client and server.
 */
package com.renlebex;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Singularity crystal. Using it tears a black hole open right in front of the player.
 */
public class SingularityItem extends Item {

    public SingularityItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        // The client does nothing here, and the server also skips the spawn while no state is
        // loaded.
        if (player instanceof ServerPlayer serverPlayer && HoleManager.state != null) {
            HoleManager.spawnHoleInFront(serverPlayer, 0);
            final ItemStack stack = player.getItemInHand(hand);
            if (!player.isCreative()) {
                stack.shrink(1);
            }
        }
        // SUCCESS is returned even when nothing was spawned or consumed.
        return InteractionResult.SUCCESS;
    }
}
