// Stand-in for Bukkit's Chunk, written from the plugin's calls.
package org.bukkit;

public class Chunk {
    private boolean forceLoaded;

    public boolean isForceLoaded() {
        return forceLoaded;
    }

    public void setForceLoaded(boolean forced) {
        forceLoaded = forced;
    }
}
