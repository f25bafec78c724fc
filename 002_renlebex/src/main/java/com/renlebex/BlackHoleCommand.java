/*
 * Handles /blackhole for players only. The first argument, matched case-insensitively, selects
 * spawn, remove or list; anything else, or no argument, shows the help text. Every branch returns
 * true, so Bukkit never prints its usage message. Messages are written with & and turned into §
 * colour codes before sending.
 */
package com.renlebex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class BlackHoleCommand implements CommandExecutor, TabCompleter {
    
    /**
     * All black hole state lives in the manager; this class keeps none of its own.
     */
    private final BlackHoleManager blackHoleManager;
    
    public BlackHoleCommand(BlackHoleManager blackHoleManager) {
        this.blackHoleManager = blackHoleManager;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            // Checking the sender first means the cast below cannot fail for senders such as the
            // console.
            sender.sendMessage("&cOnly players can use this command!".replace("&", "§"));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }
        
        switch (args[0].toLowerCase()) {
            case "spawn":
                // The hole is centred on the player's own position, at distance 0 and inside the
                // starting radius of 2. A player in survival or adventure mode is therefore killed
                // on the first tick unless they have already moved away.
                blackHoleManager.createBlackHole(player.getLocation());
                player.sendMessage("&5Black hole spawned! Run away!".replace("&", "§"));
                break;
                
            case "remove":
                // Counted before the holes are stopped, so this is the number that were active.
                int removed = blackHoleManager.removeAllBlackHoles();
                player.sendMessage(("&cRemoved " + removed + " black hole(s)!").replace("&", "§"));
                break;
                
            case "list":
                // A copy of the manager's list, so numbering follows creation order and cannot
                // shift during the loop.
                var activeBlackHoles = blackHoleManager.getActiveBlackHoles();
                if (activeBlackHoles.isEmpty()) {
                    player.sendMessage("&7There are no active black holes.".replace("&", "§"));
                } else {
                    player.sendMessage("&5&l=== Active Black Holes ===".replace("&", "§"));
                    for (int i = 0; i < activeBlackHoles.size(); i++) {
                        var blackHole = activeBlackHoles.get(i);
                        Location center = blackHole.getCenter();
                        String worldName = center.getWorld() != null ? center.getWorld().getName() : "Unknown";
                        // Holes are numbered from 1, and coordinates are shown with one decimal
                        // place.
                        player.sendMessage(String.format("&dBlack Hole %d: &7%s (%.1f, %.1f, %.1f)", 
                            i + 1, worldName, center.getX(), center.getY(), center.getZ()).replace("&", "§"));
                    }
                }
                break;
                
            case "help":
            default:
                sendHelp(player);
                break;
        }
        
        return true;
    }
    
    private void sendHelp(Player player) {
        player.sendMessage("&5&l=== Black Hole Commands ===".replace("&", "§"));
        player.sendMessage("&d/blackhole spawn &7- Spawn a black hole".replace("&", "§"));
        player.sendMessage("&d/blackhole remove &7- Remove all black holes".replace("&", "§"));
        player.sendMessage("&d/blackhole list &7- List all active black holes".replace("&", "§"));
        player.sendMessage("&d/blackhole help &7- Show this help menu".replace("&", "§"));
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // Suggestions are offered only for the first argument and are not filtered by the typed
        // prefix; other positions get an empty list.
        if (args.length == 1) {
            completions.addAll(Arrays.asList("spawn", "remove", "list", "help"));
        }
        
        return completions;
    }
}
