/*
 * Keeps the active black holes in creation order: createBlackHole adds and starts one, and the
 * remove methods stop each hole before dropping it.
 */
package com.renlebex;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class BlackHoleManager {
    
    private final BlackHolePlugin plugin;
    private final List<BlackHole> activeBlackHoles;
    
    public BlackHoleManager(BlackHolePlugin plugin) {
        this.plugin = plugin;
        this.activeBlackHoles = new ArrayList<>();
    }
    
    public void createBlackHole(Location location) {
        BlackHole blackHole = new BlackHole(plugin, location.clone());
        activeBlackHoles.add(blackHole);
        blackHole.start();
    }
    
    public int removeAllBlackHoles() {
        int count = activeBlackHoles.size();
        
        // Stopping through a copy keeps the loop independent of the list it clears afterwards.
        for (BlackHole blackHole : new ArrayList<>(activeBlackHoles)) {
            blackHole.stop();
        }
        
        activeBlackHoles.clear();
        return count;
    }
    
    public void removeBlackHole(BlackHole blackHole) {
        blackHole.stop();
        // BlackHole does not override equals, so this removes this exact instance.
        activeBlackHoles.remove(blackHole);
    }
    
    public List<BlackHole> getActiveBlackHoles() {
        // Callers get a copy and cannot change the manager's list.
        return new ArrayList<>(activeBlackHoles);
    }
}
