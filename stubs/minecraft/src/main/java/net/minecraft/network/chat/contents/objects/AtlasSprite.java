// Stand-in for Minecraft's AtlasSprite (a sprite drawn inline in text), written from the mod's calls.
package net.minecraft.network.chat.contents.objects;

import net.minecraft.resources.Identifier;

public record AtlasSprite(Identifier atlas, Identifier sprite) {}
