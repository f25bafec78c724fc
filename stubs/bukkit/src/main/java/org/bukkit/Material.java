// Stand-in for Bukkit's Material: the blocks of the flat world.
package org.bukkit;

public enum Material { AIR, BEDROCK, DIRT, GRASS_BLOCK }
