// Stand-in for Minecraft's server: one flat overworld, its players, the command dispatcher, ticks, saving and loading.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Holds one overworld saved as blocks.dat and entities.nbt under the world folder, whereas
 * Minecraft keeps level.dat and region files for each dimension.
 */
public class MinecraftServer {
    private final Path world;
    private final PrintStream out;
    private final String owner;
    private final Set<String> operators = new HashSet<>();
    private final ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private long tickCount;

    public MinecraftServer(Path world, PrintStream out, String owner) {
        this.world = world;
        this.out = out;
        this.owner = owner;
        operators.add(owner);
    }

    public Path getWorldPath(LevelResource resource) { return world.resolve(resource.id()).normalize(); }

    public ServerLevel overworld() { return overworld; }

    public ServerLevel getLevel(ResourceKey<Level> key) { return key.equals(overworld.dimension()) ? overworld : null; }

    public PlayerList getPlayerList() { return playerList; }

    public boolean isSingleplayerOwner(NameAndId player) { return player.name().equals(owner); }

    public CommandDispatcher<CommandSourceStack> getCommands() { return dispatcher; }

    public long getTickCount() { return tickCount; }

    /** Prints each line of the text behind the prefix, without its § formatting codes. */
    public void print(String prefix, String text) {
        for (String line : text.replaceAll("§.", "").split("\n")) out.println(prefix + line);
    }

    /** Registers the commands, fires SERVER_STARTED and loads the world's blocks and entities. */
    public void start() throws IOException {
        Files.createDirectories(world);
        if (Files.exists(world.resolve("blocks.dat"))) overworld.loadBlocks(world.resolve("blocks.dat"));
        else overworld.generate();
        for (CommandRegistrationCallback c : CommandRegistrationCallback.EVENT.listeners()) {
            c.register(dispatcher, BuiltInRegistries.ACCESS, Commands.CommandSelection.INTEGRATED);
        }
        // Only SERVER_STARTED fires here; Fabric also fires SERVER_STARTING before the worlds
        // load.
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(l -> l.onServerStarted(this));
        Path entities = world.resolve("entities.nbt");
        if (!Files.exists(entities)) return;
        NbtIo.readCompressed(entities, NbtAccounter.unlimitedHeap()).getListOrEmpty("entities").compoundStream().forEach(tag -> {
            Entity e = EntityType.loadEntityRecursive(tag, overworld, new EntitySpawnRequest(EntitySpawnReason.LOAD, false), x -> x);
            if (e != null) overworld.addFreshEntity(e);
        });
    }

    public ServerPlayer join(String name) {
        ServerPlayer p = new ServerPlayer(this, overworld, name);
        p.snapTo(0.5, ServerLevel.SURFACE + 1, 0.5, 0, 0);
        playerList.getPlayers().add(p);
        overworld.addFreshEntity(p);
        // The packet sender passed to JOIN listeners is null here, unlike Fabric, which hands them
        // a sender.
        ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(new ServerGamePacketListenerImpl(p), null, this));
        return p;
    }

    public CommandSourceStack sourceOf(ServerPlayer p) {
        int level = operators.contains(p.getPlainTextName()) ? 4 : 0;
        return new CommandSourceStack(this, p.level(), p.position(), p, new PermissionSet(level));
    }

    public CommandSourceStack consoleSource() {
        return new CommandSourceStack(this, overworld, Vec3.ZERO, null, new PermissionSet(4));
    }

    public void tickServer() {
        tickCount++;
        overworld.tickEntities();
        // Only END_SERVER_TICK fires; Fabric also fires START_SERVER_TICK at the start of each
        // tick.
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(this));
    }

    /** Saves every entity but the players through its own save data, and the blocks; fires SERVER_STOPPED. */
    public void stop() throws IOException {
        // SERVER_STOPPING is not fired before saving here, as Fabric does; only SERVER_STOPPED
        // follows the save.
        ListTag list = new ListTag();
        for (Entity e : overworld.getAllEntities()) {
            TagValueOutput tag = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, overworld.registryAccess());
            if (!(e instanceof ServerPlayer) && !e.isRemoved() && e.saveAsPassenger(tag)) list.add(tag.buildResult());
        }
        CompoundTag root = new CompoundTag();
        root.put("entities", list);
        NbtIo.writeCompressed(root, world.resolve("entities.nbt"));
        overworld.saveBlocks(world.resolve("blocks.dat"));
        ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(l -> l.onServerStopped(this));
    }
}
