// Stand-in for Minecraft's Permission: a level a source must have.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
