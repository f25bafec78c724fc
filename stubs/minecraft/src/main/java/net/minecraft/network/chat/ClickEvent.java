// Stand-in for Minecraft's ClickEvent, written from the mod's calls.
package net.minecraft.network.chat;

public interface ClickEvent {
    record ChangePage(int page) implements ClickEvent {}
}
