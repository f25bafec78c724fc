// Stand-in for Minecraft's Component (chat and book text), written from the mod's calls.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.objects.AtlasSprite;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, false, null); }

    static MutableComponent translatable(String key) { return new MutableComponent(key, true, null); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent object(AtlasSprite sprite) { return new MutableComponent(null, false, sprite); }

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this node, then of its siblings in order. */
    String getString();
}
