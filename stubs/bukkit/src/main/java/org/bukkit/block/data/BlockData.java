// Stand-in for Bukkit's BlockData, passed along with block particles.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
