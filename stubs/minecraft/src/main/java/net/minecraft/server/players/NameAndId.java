// Stand-in for Minecraft's NameAndId of a player profile.
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {
}
