// Stand-in for Minecraft's chunk TicketType.
package net.minecraft.server.level;

public record TicketType(long timeout, int flags) {
}
