// Stand-in for Minecraft's DisplayRenderer; nothing is drawn here.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Display;

public abstract class DisplayRenderer<T extends Display> extends EntityRenderer<T> {
    protected DisplayRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static class ItemDisplayRenderer extends DisplayRenderer<Display.ItemDisplay> {
        public ItemDisplayRenderer(EntityRendererProvider.Context context) {
            super(context);
        }
    }
}
