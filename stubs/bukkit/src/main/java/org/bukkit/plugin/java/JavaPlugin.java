// Stand-in for Bukkit's JavaPlugin, written from the plugin's calls.
package org.bukkit.plugin.java;

import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private Server server;
    private Logger logger;
    private Map<String, PluginCommand> commands;

    public final void init(Server server, Logger logger, Map<String, PluginCommand> commands) {
        this.server = server;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public PluginCommand getCommand(String name) {
        // Exact-case lookup; Bukkit lowercases the name and tries a plugin-prefixed form.
        return commands.get(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }
}
