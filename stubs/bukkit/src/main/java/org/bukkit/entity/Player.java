// Stand-in for Bukkit's Player, written from the plugin's and XSeries' calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends LivingEntity, CommandSender {
    GameMode getGameMode();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
