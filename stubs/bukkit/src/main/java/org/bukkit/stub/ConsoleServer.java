// Stand-in for a Bukkit server and its console: loads plugins through plugin.yml, joins Steve, plays typed lines.
package org.bukkit.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class ConsoleServer implements Server {
    private final PrintStream out;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<JavaPlugin, String> plugins = new LinkedHashMap<>();
    final FlatWorld world = new FlatWorld(this);
    private final StubPlayer steve = new StubPlayer(world, "Steve", 0.5, 4, 0.5);
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private int tick;

    public ConsoleServer(PrintStream out, List<Path> pluginFiles) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        for (Path file : pluginFiles) {
            load(file);
        }
        world.entities.add(steve);
        print("Steve joined the game: " + steve);
    }

    public static void main(String[] args) throws Exception {
        List<Path> files = new ArrayList<>();
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--plugins")) {
                Arrays.stream(args[++i].split(",")).map(Path::of).forEach(files::add);
            }
        }
        ConsoleServer server = new ConsoleServer(System.out, files);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (System.console() == null) {
                server.print("> " + line);
            }
            if (!server.run(line)) {
                return;
            }
        }
        server.run("stop");
    }

    private void load(Path file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toUri().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IllegalArgumentException(file + " holds no plugin.yml");
        }
        Map<String, String> top = new HashMap<>();
        Map<String, PluginCommand> own = new HashMap<>();
        boolean inCommands = false;
        int commandIndent = -1;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] kv = line.strip().split(":", 2);
                int indent = line.indexOf(kv[0]);
                if (kv[0].isEmpty() || kv[0].startsWith("#") || kv.length < 2) {
                    continue;
                } else if (indent == 0) {
                    inCommands = kv[0].equals("commands");
                    top.put(kv[0], kv[1].strip().replaceAll("^['\"]|['\"]$", ""));
                } else if (inCommands && (commandIndent < 0 || indent == commandIndent)) {
                    commandIndent = indent;
                    own.put(kv[0], new PluginCommand());
                }
            }
        }
        String name = top.get("name");
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] [" + name + "] " + r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(top.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, logger, own);
        // A later plugin's command replaces an earlier one of the same name here; Bukkit keeps the
        // first and registers the later only under its plugin-name prefix.
        commands.putAll(own);
        plugins.put(plugin, name + " v" + top.get("version"));
        logger.info("Enabling " + plugins.get(plugin));
        // Each plugin is enabled as soon as it loads, while Bukkit loads all plugins before
        // enabling any.
        plugin.onEnable();
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) {
        String[] w = line.strip().split("\\s+");
        try {
            switch (w[0]) {
                case "console" -> dispatch(console, line.strip().substring(7));
                case "tab" -> tab(line.stripLeading().substring(3).stripLeading());
                case "tick" -> {
                    for (int n = w.length > 1 ? Integer.parseInt(w[1]) : 1; n > 0; n--) {
                        tick++;
                        scheduler.tick();
                        world.tick();
                    }
                }
                case "gamemode" -> {
                    steve.gameMode = GameMode.valueOf(w[1].toUpperCase());
                    print("Steve is now in " + w[1] + " mode");
                }
                case "tp" -> {
                    steve.teleport(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                    print("Teleported " + steve);
                }
                case "summon" -> print("Summoned " + world.summon(w[1], Double.parseDouble(w[2]),
                        Double.parseDouble(w[3]), Double.parseDouble(w[4])));
                case "status" -> status();
                case "stop" -> {
                    // Plugins are disabled in load order here; Bukkit disables them in reverse.
                    plugins.forEach((plugin, name) -> {
                        plugin.getLogger().info("Disabling " + name);
                        plugin.onDisable();
                    });
                    return false;
                }
                case "" -> {
                }
                default -> {
                    if (w[0].startsWith("/")) {
                        dispatch(steve, line.strip());
                    } else {
                        print("Lines: /<command>, console <command>, tab <command line>, tick [n], gamemode <mode>, "
                                + "tp <x> <y> <z>, summon pig|item <x> <y> <z>, status, stop");
                    }
                }
            }
        } catch (RuntimeException e) {
            print("[ERROR] " + e);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] a = commandLine.replaceFirst("^/", "").strip().split("\\s+");
        PluginCommand command = commands.get(a[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
        }
    }

    private void tab(String commandLine) {
        String[] a = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(a[0].toLowerCase());
        // A bare command name with no space completes nothing here, while Bukkit's tab completion
        // offers the matching command names.
        List<String> found = command == null || a.length < 2 ? List.of()
                : command.tabComplete(steve, a[0], Arrays.copyOfRange(a, 1, a.length));
        print("[tab] " + (found.isEmpty() ? "(none)" : String.join(", ", found)));
    }

    private void status() {
        print("[status] tick " + tick);
        for (int i = 0; i < world.entities.size(); i++) {
            print("[status] #" + (i + 1) + " " + world.entities.get(i));
        }
        print("[status] force-loaded chunks: " + world.forceLoadedChunks());
        print("[status] blocks: " + world.blockCounts());
        print("[status] particles: " + world.particles);
        print("[status] sounds: " + world.sounds);
        world.particles.clear();
        world.sounds.clear();
    }

    void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public void broadcastMessage(String message) {
        // Printed once with no recipient count, while Bukkit's broadcastMessage sends to each
        // player and the console and returns how many received it.
        print("[all] " + message);
    }

    @Override
    public Player getPlayer(UUID id) {
        return world.getPlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }
}
