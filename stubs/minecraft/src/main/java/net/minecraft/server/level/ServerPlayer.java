// Stand-in for Minecraft's ServerPlayer: a player on this server, whose messages print on the console.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(EntityTypes.PLAYER, level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public GameType gameMode() { return gameMode; }

    public void setGameMode(GameType mode) { gameMode = mode; }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public void sendSystemMessage(Component message, boolean overlay) {
        // Prints to the console rather than sending a packet to the client as Minecraft does;
        // overlay only changes the prefix.
        server.print("[" + getPlainTextName() + (overlay ? " bar] " : "] "), message.getString());
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return !isCreative() && super.hurtServer(level, source, amount);
    }

    /** A player stays in the world when dead; the death is announced. */
    @Override
    protected void die(DamageSource source) {
        server.print("[all] " + getPlainTextName() + " died: ", source.deathMessage(getPlainTextName()));
    }
}
