// Stand-in for Bukkit's Block: a position in the flat world, written from the plugin's calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.stub.FlatWorld;

public record Block(FlatWorld world, int x, int y, int z) {
    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockData getBlockData() {
        Material type = getType();
        return () -> type;
    }
}
