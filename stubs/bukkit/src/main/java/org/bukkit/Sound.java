// Stand-in for Bukkit's Sound enum: the sounds the plugin asks XSeries for.
package org.bukkit;

public enum Sound { ENTITY_ENDER_DRAGON_GROWL, ENTITY_WITHER_AMBIENT }
