/*
 * Bukkit entry point. onEnable builds one BlackHoleManager and registers one BlackHoleCommand as
 * both executor and tab completer for /blackhole. onDisable stops every active hole, which
 * releases their tasks and force-loaded chunks.
 */
package com.renlebex;

import org.bukkit.plugin.java.JavaPlugin;

public class BlackHolePlugin extends JavaPlugin {
    
    private BlackHoleManager blackHoleManager;
    
    @Override
    public void onEnable() {
        // Initialize manager
        blackHoleManager = new BlackHoleManager(this);
        
        // Register command
        BlackHoleCommand command = new BlackHoleCommand(blackHoleManager);
        // getCommand returns null if blackhole is not declared in plugin.yml, so these calls need
        // that entry.
        getCommand("blackhole").setExecutor(command);
        getCommand("blackhole").setTabCompleter(command);
        
        getLogger().info("CoicBlackHoles has been enabled!");
    }
    
    @Override
    public void onDisable() {
        // Clean up all active black holes
        if (blackHoleManager != null) {
            blackHoleManager.removeAllBlackHoles();
        }
        
        getLogger().info("CoicBlackHoles has been disabled!");
    }
}
