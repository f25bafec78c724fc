/*
 * Registers, at client start, the renderer for the mod's black hole entity type, which draws it
 * with the item display renderer unchanged.
 */
package com.renlebex.client;

import com.renlebex.BlackHoleMod;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.DisplayRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class BlackHoleClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		// The constructor reference serves as the renderer provider, called with a context to
		// build the renderer.
		EntityRendererRegistry.register(BlackHoleMod.BLACK_HOLE, BlackHoleRenderer::new);
	}

	/** Draws the black hole the way an item display is drawn. */
	static class BlackHoleRenderer extends DisplayRenderer.ItemDisplayRenderer {

		BlackHoleRenderer(EntityRendererProvider.Context context) {
			super(context);
		}
	}
}
