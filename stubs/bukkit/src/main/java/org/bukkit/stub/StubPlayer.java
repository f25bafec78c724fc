// Stand-in for a Bukkit server's player: chat goes to the console, sounds heard are counted.
package org.bukkit.stub;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class StubPlayer extends StubMob implements Player {
    private final String name;
    GameMode gameMode = GameMode.SURVIVAL;

    StubPlayer(FlatWorld world, String name, double x, double y, double z) {
        super(world, "player " + name, x, y, z, 20);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void sendMessage(String message) {
        world.server.print("[" + name + "] " + message);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Counted regardless of location, volume and pitch, which Bukkit uses to place and shape
        // the sound.
        world.sounds.merge(sound.name().toLowerCase(), 1, Integer::sum);
    }

    @Override
    String details() {
        return super.details() + ", " + gameMode.name().toLowerCase();
    }
}
