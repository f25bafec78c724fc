// Stand-in for Minecraft's Style (immutable), written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, false);
    private final ChatFormatting color;
    private final HoverEvent hoverEvent;
    private final ClickEvent clickEvent;
    /**
     * Unlike Minecraft's Style, which keeps a nullable Boolean here, unset and false are the same.
     */
    private final boolean underlined;

    private Style(ChatFormatting color, HoverEvent hoverEvent, ClickEvent clickEvent, boolean underlined) {
        this.color = color;
        this.hoverEvent = hoverEvent;
        this.clickEvent = clickEvent;
        this.underlined = underlined;
    }

    public Style withColor(ChatFormatting color) { return new Style(color, hoverEvent, clickEvent, underlined); }

    public Style withHoverEvent(HoverEvent event) { return new Style(color, event, clickEvent, underlined); }

    public Style withClickEvent(ClickEvent event) { return new Style(color, hoverEvent, event, underlined); }

    public Style withUnderlined(boolean underlined) { return new Style(color, hoverEvent, clickEvent, underlined); }

    public HoverEvent getHoverEvent() { return hoverEvent; }

    public ClickEvent getClickEvent() { return clickEvent; }

    public boolean isUnderlined() { return underlined; }
}
