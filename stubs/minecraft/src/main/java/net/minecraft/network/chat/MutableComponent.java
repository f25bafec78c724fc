// Stand-in for Minecraft's MutableComponent: a literal, translatable or sprite node with siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.objects.AtlasSprite;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translate;
    private final AtlasSprite sprite;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, boolean translate, AtlasSprite sprite) {
        this.text = text;
        this.translate = translate;
        this.sprite = sprite;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    @Override
    public String getString() {
        String path = sprite == null ? null : sprite.sprite().getPath();
        StringBuilder out = new StringBuilder(path != null ? "[" + path.substring(path.lastIndexOf('/') + 1) + "]"
                : translate ? Language.get(text) : text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }
}
