// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permissions.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, PermissionSet permissions) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissions = permissions;
    }

    public PermissionSet permissions() { return permissions; }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    /**
     * broadcastToOps is ignored, so the message reaches only this source, whereas Minecraft may
     * also pass it on to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { sendMessage(message.get()); }

    /**
     * Sent unstyled, while Minecraft shows failure messages in red.
     */
    public void sendFailure(Component message) { sendMessage(message); }

    private void sendMessage(Component message) {
        if (getPlayer() != null) getPlayer().sendSystemMessage(message);
        else server.print("[server] ", message.getString());
    }
}
