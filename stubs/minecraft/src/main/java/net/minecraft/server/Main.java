// Stand-in for the Minecraft server's start with Fabric Loader: loads the mods, then runs a console a line at a time.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Loads mods itself and drives one server from console lines, whereas Minecraft's server Main
 * reads server.properties and starts a dedicated server, and Fabric Loader, not Main, finds and
 * starts the mods.
 */
public final class Main {
    /**
     * Reach is fixed at 3 blocks here in every game mode, while Minecraft's entity interaction
     * range is an attribute that creative mode raises.
     */
    private static final double REACH = 3.0;

    public final MinecraftServer server;
    private ServerPlayer player;
    private boolean stopped;

    private Main(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        List<Path> mods = new ArrayList<>();
        Path world = Path.of("world");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--mods")) for (String m : args[i + 1].split(",")) mods.add(Path.of(m));
            else if (args[i].equals("--world")) world = Path.of(args[i + 1]);
        }
        Main console = start(mods, world, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !console.stopped && (line = in.readLine()) != null; ) console.run(line);
        if (!console.stopped) console.run("stop");
    }

    /** Loads each mod (a jar or a folder) through its fabric.mod.json, starts the server and joins Steve. */
    public static Main start(List<Path> mods, Path world, PrintStream out) throws IOException {
        Event.clearAll();
        EntityRendererRegistry.PROVIDERS.clear();
        List.of(Blocks.AIR, Items.ECHO_SHARD, EntityTypes.PIG); // the vanilla registries fill in first
        List<URL> urls = new ArrayList<>();
        for (Path m : mods) urls.add(m.toUri().toURL());
        ClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), Main.class.getClassLoader());
        List<String> client = new ArrayList<>();
        try {
            List<ModInitializer> main = new ArrayList<>();
            for (Path mod : mods) {
                String json = new String(read(mod, "fabric.mod.json"), StandardCharsets.UTF_8);
                String id = field(json, "id");
                byte[] lang = read(mod, "assets/" + id + "/lang/en_us.json");
                if (lang != null) Language.load(new java.io.ByteArrayInputStream(lang));
                for (String f : list(mod)) {
                    // Damage types are registered here straight from each mod's
                    // data/<namespace>/damage_type files, reading only message_id and exhaustion;
                    // Minecraft loads them through data packs into a dynamic registry and also
                    // reads scaling, effects and death message type.
                    Matcher m = Pattern.compile("data/([^/]+)/damage_type/([^/]+)\\.json").matcher(f);
                    if (!m.matches()) continue;
                    String type = new String(read(mod, f), StandardCharsets.UTF_8);
                    Registry.register(BuiltInRegistries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath(m.group(1), m.group(2)),
                            new DamageType(field(type, "message_id"), Float.parseFloat(field(type, "exhaustion"))));
                }
                for (String c : entrypoints(json, "main")) main.add((ModInitializer) loader.loadClass(c).getConstructor().newInstance());
                client.addAll(entrypoints(json, "client"));
            }
            for (ModInitializer m : main) m.onInitialize();
            // Client entrypoints run here right after the main ones, unlike Fabric Loader, which
            // runs "client" entrypoints only on a client and never on a dedicated server.
            for (String c : client) ((ClientModInitializer) loader.loadClass(c).getConstructor().newInstance()).onInitializeClient();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Could not load a mod: " + e, e);
        }
        MinecraftServer server = new MinecraftServer(world, out, "Steve");
        printRegistered(server);
        server.start();
        Main console = new Main(server);
        console.player = server.join("Steve");
        return console;
    }

    private static void printRegistered(MinecraftServer s) {
        BuiltInRegistries.ITEM.entries().forEach((id, item) -> {
            if (!id.getNamespace().equals("minecraft")) s.print("item ", id + " \"" + new ItemStack(item).getHoverName() + "\"");
        });
        BuiltInRegistries.ENTITY_TYPE.entries().forEach((id, t) -> {
            if (!id.getNamespace().equals("minecraft")) s.print("entity type ", id.toString());
        });
        for (Map.Entry<Identifier, CreativeModeTab> e : BuiltInRegistries.CREATIVE_MODE_TAB.entries().entrySet()) {
            List<String> items = new ArrayList<>();
            for (ItemStack stack : e.getValue().getDisplayItems()) items.add(stack.getItem().id().toString());
            s.print("creative tab ", e.getKey() + " \"" + e.getValue().getDisplayName().getString() + "\": " + String.join(", ", items));
        }
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : EntityRendererRegistry.PROVIDERS.entrySet()) {
            String renderer = e.getValue().create(new EntityRendererProvider.Context()).getClass().getSimpleName();
            s.print("renderer ", e.getKey().id() + ": " + renderer);
        }
        BuiltInRegistries.TICKET_TYPE.entries().forEach((id, t) -> s.print("ticket type ", id.toString()));
    }

    /** A file of a mod jar or folder, or null when it has none. */
    private static byte[] read(Path mod, String name) throws IOException {
        if (Files.isDirectory(mod)) return Files.exists(mod.resolve(name)) ? Files.readAllBytes(mod.resolve(name)) : null;
        try (ZipFile zip = new ZipFile(mod.toFile())) {
            if (zip.getEntry(name) == null) return null;
            try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
                return in.readAllBytes();
            }
        }
    }

    private static List<String> list(Path mod) throws IOException {
        if (!Files.isDirectory(mod)) {
            try (ZipFile zip = new ZipFile(mod.toFile())) {
                return zip.stream().map(e -> e.getName()).toList();
            }
        }
        try (Stream<Path> files = Files.walk(mod)) {
            return files.map(p -> mod.relativize(p).toString().replace('\\', '/')).toList();
        }
    }

    private static String field(String json, String name) {
        // The first match of the key anywhere in the text wins, nested objects included, and the
        // value ends at a quote, comma, brace or whitespace; Fabric Loader parses the JSON fully.
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}\\s]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static List<String> entrypoints(String json, String kind) {
        // Every quoted string inside the first matching array is taken as a class name, so this
        // fits only plain string entries; Fabric also allows an entry to be an object with "value"
        // and "adapter".
        Matcher m = Pattern.compile("\"" + kind + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        List<String> out = new ArrayList<>();
        if (m.find()) for (Matcher c = Pattern.compile("\"([^\"]+)\"").matcher(m.group(1)); c.find(); ) out.add(c.group(1));
        return out;
    }

    public ServerPlayer player() { return player; }

    public boolean isStopped() { return stopped; }

    /** Runs one console line. */
    public void run(String line) throws IOException {
        String[] w = line.trim().split("\\s+");
        ServerLevel level = server.overworld();
        switch (w[0]) {
            case "" -> { }
            case "console" -> command(line.trim().substring(7).trim(), server.consoleSource());
            case "player" -> {
                player = server.getPlayerList().getPlayerByName(w[1]);
                if (player == null) player = server.join(w[1]);
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tickServer();
            }
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(w[1]));
                if (item == null) server.print("[console] ", "Unknown item " + w[1]);
                else player.getInventory().setItem(0, new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1));
            }
            case "use" -> {
                ItemStack held = player.getMainHandItem();
                if (!held.isEmpty()) held.getItem().use(level, player, InteractionHand.MAIN_HAND);
                if (held.isEmpty()) player.getInventory().setItem(0, ItemStack.EMPTY);
            }
            case "attack" -> attack();
            case "gamemode" -> player.setGameMode(GameType.valueOf(w[1].toUpperCase()));
            case "tp" -> player.snapTo(d(w[1]), d(w[2]), d(w[3]),
                    w.length > 5 ? (float) d(w[4]) : player.getYRot(), w.length > 5 ? (float) d(w[5]) : player.getXRot());
            case "summon" -> summon(w, level);
            case "status" -> status(level);
            case "stop" -> {
                server.stop();
                stopped = true;
            }
            default -> {
                if (line.startsWith("/")) command(line.trim().substring(1), server.sourceOf(player));
                else server.print("[console] ", "Unknown console line: " + line);
            }
        }
    }

    private static double d(String s) { return Double.parseDouble(s); }

    private void command(String command, CommandSourceStack source) {
        try {
            server.getCommands().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** Left-click: the pickable entity first hit by the line of sight within reach. */
    private void attack() {
        Vec3 eye = player.getEyePosition(), look = player.getLookAngle();
        Entity target = null;
        double best = REACH;
        for (Entity e : player.level().getAllEntities()) {
            double d = e.isPickable() && !e.isRemoved() ? e.getBoundingBox().clip(eye, look) : -1;
            if (d >= 0 && d <= best) {
                best = d;
                target = e;
            }
        }
        if (target == null) server.print("[console] ", "Nothing in reach.");
        else target.skipAttackInteraction(player);
    }

    private void summon(String[] w, ServerLevel level) {
        boolean item = w[1].equals("item");
        int at = item ? 4 : 2;
        Entity e;
        if (item) {
            Item kind = BuiltInRegistries.ITEM.getValue(Identifier.parse(w[2]));
            e = new ItemEntity(level, 0, 0, 0, new ItemStack(kind == null ? Items.STONE : kind, Integer.parseInt(w[3])));
        } else {
            e = (w[1].equals("pig") ? EntityTypes.PIG : EntityTypes.IRON_GOLEM).create(level);
        }
        e.setPos(d(w[at]), d(w[at + 1]), d(w[at + 2]));
        level.addFreshEntity(e);
        server.print("[console] ", "Summoned " + e.getPlainTextName() + " #" + e.getId());
    }

    private void status(ServerLevel level) {
        server.print("[status] ", "tick " + server.getTickCount());
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            List<String> inv = new ArrayList<>();
            for (int i = 0; i < Inventory.SIZE; i++) if (!p.getInventory().getItem(i).isEmpty()) inv.add(p.getInventory().getItem(i).toString());
            server.print("[status] ", String.format("player %s at %s health %.1f %s hand %s inventory %s",
                    p.getPlainTextName(), p.position(), p.getHealth(), p.gameMode().name().toLowerCase(), p.getMainHandItem(), inv));
        }
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ServerPlayer) continue;
            String health = e instanceof LivingEntity l ? String.format(" health %.1f", l.getHealth()) : "";
            server.print("[status] ", "entity #" + e.getId() + " " + e.getType().id() + " at " + e.position() + health
                    + (e instanceof ItemEntity i ? " " + i.getItem() : ""));
        }
        server.print("[status] ", "blocks " + level.countBlocks());
        server.print("[status] ", "particles " + level.particles + " sounds " + level.sounds
                + " chunk tickets " + level.getChunkSource().tickets);
    }
}
