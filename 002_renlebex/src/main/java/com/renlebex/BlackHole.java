/*
 * Runs one growing black hole at a fixed point. start() force-loads the nearby chunks and
 * schedules a task that, on every server tick, enlarges the radius, draws particles, pulls or
 * kills nearby living entities and clears blocks inside the sphere. The task also refreshes the
 * chunks every 100 ticks and plays sounds every 40. The radius, the tracked entities and the
 * force-loaded chunks are shared between that task and stop(). stop() cancels the task, releases
 * the chunks and removes every tracked entity that is still valid. While the centre has no world,
 * each step returns early and does nothing.
 */
package com.renlebex;

import com.cryptomorin.xseries.XSound;
import com.cryptomorin.xseries.particles.XParticle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class BlackHole {
    
    private final BlackHolePlugin plugin;
    /**
     * Lombok's getCenter() returns this stored Location itself, not a copy, so callers must treat
     * it as read-only or they would move the hole.
     */
    @Getter
    private final Location center;
    /**
     * Current sphere radius in blocks; it starts at INITIAL_RADIUS and only grows, by GROWTH_RATE
     * each tick, so after 100 ticks it is 2.0 + 100 × 0.04 = 6.0.
     */
    private double radius;
    private BukkitRunnable task;
    /**
     * Holds only the blocks cleared during the current destroyBlocks pass.
     */
    private final Set<Block> destroyedBlocks;
    /**
     * Non-player living entities that have come within range, kept so stop() can remove them; the
     * list is emptied only by stop().
     */
    private final List<Entity> pulledEntities;
    /**
     * Chunks this hole has marked force-loaded, so the same chunks can be released later.
     */
    private final Set<Chunk> loadedChunks;
    
    private static final double INITIAL_RADIUS = 2.0;
    /**
     * At the standard 20 ticks per second this adds 0.8 blocks of radius per second.
     */
    private static final double GROWTH_RATE = 0.04; // Grows slowly over time
    /**
     * Base factor for pullEntities; the applied speed is PULL_STRENGTH × (1.8 − distance /
     * PULL_RANGE).
     */
    private static final double PULL_STRENGTH = 1.5;
    /**
     * Half the side of the cube searched for entities, not a spherical range.
     */
    private static final double PULL_RANGE = 30.0;
    
    public BlackHole(BlackHolePlugin plugin, Location center) {
        this.plugin = plugin;
        // Cloned so later changes to the caller's Location do not move the hole.
        this.center = center.clone();
        this.radius = INITIAL_RADIUS;
        this.destroyedBlocks = new HashSet<>();
        this.pulledEntities = new ArrayList<>();
        this.loadedChunks = new HashSet<>();
    }
    
    /**
     * Loads the 5x5 chunk square before scheduling, so the area is already loaded when the first
     * pass runs; each call creates a new task and overwrites the task field.
     */
    public void start() {
        // Force load chunks in the area
        loadNearbyChunks();
        
        task = new BukkitRunnable() {
            private int tickCounter = 0;
            
            @Override
            public void run() {
                // Incremented before the modulo checks, so the first chunk refresh comes on tick
                // 100 and the first sound on tick 40, not on the first tick.
                tickCounter++;
                
                // Grow the black hole over time
                radius += GROWTH_RATE;
                
                // Update loaded chunks periodically as it grows
                if (tickCounter % 100 == 0) {
                    updateLoadedChunks();
                }
                
                // Spawn particles
                spawnParticles();
                
                // Pull entities (run every tick for smooth effect)
                pullEntities();
                
                // Destroy blocks
                destroyBlocks();
                
                // Play ambient sounds (less frequent)
                if (tickCounter % 40 == 0) {
                    playSound();
                }
            }
        };
        
        // No initial delay and a period of 1 tick.
        task.runTaskTimer(plugin, 0L, 1L); // Run every tick
    }
    
    /**
     * A second call finds the task null and both collections empty, so nothing further happens.
     */
    public void stop() {
        if (task != null && !task.isCancelled()) {
            task.cancel();
            task = null;
        }
        
        // Unload chunks
        unloadChunks();
        
        // Remove all tracked entities
        for (Entity entity : pulledEntities) {
            if (entity != null && entity.isValid()) {
                // Every tracked mob that is still valid is removed from the world, including mobs
                // that were only pulled and never reached the radius; killed mobs that are no
                // longer valid are skipped.
                entity.remove();
            }
        }
        pulledEntities.clear();
        
        destroyedBlocks.clear();
    }
    
    private void loadNearbyChunks() {
        if (center.getWorld() == null) return;
        
        // Shifting right by 4 is a floor division by 16, giving the chunk index; block x = −1 maps
        // to chunk −1, not 0.
        int centerChunkX = center.getBlockX() >> 4;
        int centerChunkZ = center.getBlockZ() >> 4;
        
        // Load chunks in a 5x5 area around the center
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                Chunk chunk = center.getWorld().getChunkAt(centerChunkX + x, centerChunkZ + z);
                chunk.setForceLoaded(true);
                loadedChunks.add(chunk);
            }
        }
    }
    
    /**
     * Sizes the force-loaded square to the radius with chunksNeeded = max(2, ceil(radius / 16) +
     * 1). A radius of 6 gives 2, a 5x5 square, while a radius of 20 gives ceil(1.25) + 1 = 3, a
     * 7x7 square. New chunks are force-loaded, chunks outside the square are released, and the
     * needed set is merged into loadedChunks.
     */
    private void updateLoadedChunks() {
        if (center.getWorld() == null) return;
        
        // Calculate how many chunks we need based on current radius
        int chunksNeeded = Math.max(2, (int) Math.ceil(radius / 16.0) + 1);
        int centerChunkX = center.getBlockX() >> 4;
        int centerChunkZ = center.getBlockZ() >> 4;
        
        Set<Chunk> neededChunks = new HashSet<>();
        
        // Determine which chunks we need
        for (int x = -chunksNeeded; x <= chunksNeeded; x++) {
            for (int z = -chunksNeeded; z <= chunksNeeded; z++) {
                Chunk chunk = center.getWorld().getChunkAt(centerChunkX + x, centerChunkZ + z);
                // Chunks already tracked are already force-loaded, so only new ones need the call.
                if (!loadedChunks.contains(chunk)) {
                    chunk.setForceLoaded(true);
                }
                neededChunks.add(chunk);
            }
        }
        
        // Unload chunks we no longer need
        for (Chunk chunk : new HashSet<>(loadedChunks)) {
            // Looping over a copy lets the loop remove from loadedChunks without a
            // ConcurrentModificationException.
            if (!neededChunks.contains(chunk)) {
                chunk.setForceLoaded(false);
                loadedChunks.remove(chunk);
            }
        }
        
        loadedChunks.addAll(neededChunks);
    }
    
    /**
     * Releases every chunk this hole force-loaded and forgets them.
     */
    private void unloadChunks() {
        for (Chunk chunk : loadedChunks) {
            chunk.setForceLoaded(false);
        }
        loadedChunks.clear();
    }
    
    /**
     * Draws five particle layers, each only if XParticle finds that particle name on the running
     * server. The counts grow with the radius up to fixed caps: at radius 2 the layers get 30, 30,
     * 6, 4 and 8 particles, and the smoke layer reaches its cap of 120 at radius 8.
     */
    private void spawnParticles() {
        if (center.getWorld() == null) return;
        
        // Calculate particle count based on radius (capped)
        int particleCount = Math.min((int)(radius * 15), 120);
        
        // Create dark smoke cloud particles
        XParticle.of("SMOKE_LARGE").ifPresent(particle -> {
            for (int i = 0; i < particleCount; i++) {
                // A random angle and a uniformly random distance place each particle in a disc
                // around the centre, denser near the middle; y spreads up to half the radius above
                // and below.
                double angle = Math.random() * 2 * Math.PI;
                double distance = Math.random() * radius;
                double x = center.getX() + Math.cos(angle) * distance;
                double y = center.getY() + (Math.random() - 0.5) * radius;
                double z = center.getZ() + Math.sin(angle) * distance;
                Location particleLoc = new Location(center.getWorld(), x, y, z);
                // Each call spawns 2 particles scattered by 0.1 blocks per axis with no extra
                // speed.
                center.getWorld().spawnParticle(particle.get(), particleLoc, 2, 0.1, 0.1, 0.1, 0.0);
            }
        });
        
        // Create portal effect (black hole event horizon)
        XParticle.of("PORTAL").ifPresent(particle -> {
            int portalCount = Math.min(particleCount, 60);
            for (int i = 0; i < portalCount; i++) {
                double angle = Math.random() * 2 * Math.PI;
                double distance = Math.random() * radius * 0.6;
                double x = center.getX() + Math.cos(angle) * distance;
                double y = center.getY() + (Math.random() - 0.5) * radius * 0.6;
                double z = center.getZ() + Math.sin(angle) * distance;
                Location particleLoc = new Location(center.getWorld(), x, y, z);
                center.getWorld().spawnParticle(particle.get(), particleLoc, 3, 0.1, 0.1, 0.1, 0.0);
            }
        });
        
        // Create swirling dark particles
        XParticle.of("SPELL_WITCH").ifPresent(particle -> {
            int spiralCount = Math.min((int)(radius * 3), 30);
            for (int i = 0; i < spiralCount; i++) {
                double angle = Math.random() * 2 * Math.PI;
                // A fixed distance of 0.9 × radius puts these particles on a ring near the edge
                // instead of filling the disc.
                double distance = radius * 0.9;
                double x = center.getX() + Math.cos(angle) * distance;
                double y = center.getY() + (Math.random() - 0.5) * radius;
                double z = center.getZ() + Math.sin(angle) * distance;
                Location particleLoc = new Location(center.getWorld(), x, y, z);
                center.getWorld().spawnParticle(particle.get(), particleLoc, 2, 0.1, 0.1, 0.1, 0.0);
            }
        });
        
        // Add dark smoke rings
        XParticle.of("SPELL_MOB").ifPresent(particle -> {
            int ringCount = Math.min((int)(radius * 2), 25);
            for (int i = 0; i < ringCount; i++) {
                double angle = Math.random() * 2 * Math.PI;
                // At 0.4 × radius this layer stays tight around the centre; count 1 with zero
                // offsets puts each particle exactly on its computed point.
                double distance = Math.random() * radius * 0.4;
                double x = center.getX() + Math.cos(angle) * distance;
                double y = center.getY() + (Math.random() - 0.5) * radius * 0.4;
                double z = center.getZ() + Math.sin(angle) * distance;
                Location particleLoc = new Location(center.getWorld(), x, y, z);
                center.getWorld().spawnParticle(particle.get(), particleLoc, 1, 0.0, 0.0, 0.0, 0.0);
            }
        });
        
        // Additional dark particles for more visual effect
        XParticle.of("ENCHANTMENT_TABLE").ifPresent(particle -> {
            int darkParticleCount = Math.min((int)(radius * 4), 35);
            for (int i = 0; i < darkParticleCount; i++) {
                double angle = Math.random() * 2 * Math.PI;
                double distance = radius * 0.7;
                double x = center.getX() + Math.cos(angle) * distance;
                double y = center.getY() + (Math.random() - 0.5) * radius * 0.8;
                double z = center.getZ() + Math.sin(angle) * distance;
                Location particleLoc = new Location(center.getWorld(), x, y, z);
                center.getWorld().spawnParticle(particle.get(), particleLoc, 1, 0.0, 0.0, 0.0, 0.0);
            }
        });
    }
    
    /**
     * Handles each living entity in the PULL_RANGE cube and skips players outside survival and
     * adventure mode. Entities closer than the radius are killed, and the rest are given a
     * velocity toward the centre each tick, replacing the velocity they had.
     */
    private void pullEntities() {
        if (center.getWorld() == null) return;
        
        // The box reaches 30 blocks along each axis, so an entity in a corner can be about 52
        // blocks from the centre.
        Collection<Entity> nearbyEntities = center.getWorld()
            .getNearbyEntities(center, PULL_RANGE, PULL_RANGE, PULL_RANGE);
        
        for (Entity entity : nearbyEntities) {
            // Check if it's a living entity first
            if (!(entity instanceof LivingEntity)) continue;
            
            // Only affect players in survival or adventure mode
            if (entity instanceof Player) {
                Player player = (Player) entity;
                GameMode gameMode = player.getGameMode();
                if (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) {
                    continue;
                }
            }
            
            // Now we're safely dealing with LivingEntity (including players in survival/adventure)
            
            Location entityLoc = entity.getLocation();
            // Straight-line distance to the centre point, so both the kill zone and the pull treat
            // the hole as a sphere.
            double distance = entityLoc.distance(center);
            
            // Check if entity is within the black hole's event horizon (kill zone)
            if (distance < radius) {
                // Instantly kill entities in the event horizon
                if (entity instanceof Player) {
                    Player player = (Player) entity;
                    // The isDead and health checks skip players who are already dead, so the kill
                    // and the broadcast happen only while the player is alive.
                    if (!player.isDead() && player.getHealth() > 0) {
                        // Deal massive damage to kill the player instantly
                        player.damage(1000);
                        // damage(1000) goes through normal damage handling, and setHealth(0) then
                        // ensures death even if that damage was reduced.
                        player.setHealth(0);
                        
                        // Broadcast custom death message
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            // Because it is scheduled with runTask, the message goes out on a
                            // later tick instead of inside the entity loop; §5 and §d are colour
                            // codes.
                            plugin.getServer().broadcastMessage("§5" + player.getName() + " §dwas consumed by a black hole!");
                        });
                    }
                } else {
                    LivingEntity livingEntity = (LivingEntity) entity;
                    if (!livingEntity.isDead() && livingEntity.getHealth() > 0) {
                        // Deal massive damage to kill the mob instantly
                        livingEntity.damage(1000);
                        livingEntity.setHealth(0);
                        
                        // Add to tracked entities for cleanup
                        if (!pulledEntities.contains(livingEntity)) {
                            pulledEntities.add(livingEntity);
                        }
                    }
                }
            } else {
                // Add non-player entities to the tracked list for cleanup when black hole stops
                if (entity instanceof LivingEntity && !(entity instanceof Player)) {
                    // This branch runs for the same mob on every tick it stays in range, so the
                    // contains check keeps it listed once.
                    if (!entity.isDead() && !pulledEntities.contains(entity)) {
                        pulledEntities.add(entity);
                    }
                }
                
                // Calculate direction to black hole center
                Vector direction = center.toVector().subtract(entityLoc.toVector());
                // Reaching this branch means distance ≥ radius > 0, so the vector is never zero
                // and normalising gives a unit direction.
                direction.normalize();
                
                // Calculate pull strength (closer = more intense)
                double pullAmount = PULL_STRENGTH * (1.8 - (distance / PULL_RANGE));
                
                // Apply velocity
                direction.multiply(pullAmount);
                // Worked values: at 15 blocks 1.5 × (1.8 − 0.5) = 1.95, at 30 blocks 1.5 × 0.8 =
                // 1.2, and at a box corner near 52 blocks about 0.1, so the pull stays positive
                // across the whole search box.
                entity.setVelocity(direction);
            }
        }
    }
    
    /**
     * Scans the cube around the sphere in a fixed x, then y, then z order and clears solid blocks
     * inside the sphere until the per-tick budget runs out. Because the order never changes, each
     * pass spends its budget on the first solid blocks in that order.
     */
    private void destroyBlocks() {
        if (center.getWorld() == null) return;
        
        // Rounding up makes the cube cover the whole sphere; radius 2.04 gives offsets from −3 to
        // 3.
        int radiusInt = (int) Math.ceil(radius);
        // The budget is max(15, radius × 5): it stays 15 up to radius 3, and at radius 10 it is
        // 50.
        int blocksToDestroy = Math.max(15, (int)(radius * 5));
        int destroyed = 0;
        // Only this pass's blocks are remembered, so a block that later moves into a cleared
        // place (falling sand, flowing water) is destroyed again.
        destroyedBlocks.clear();
        
        // Every loop checks the budget, so all three stop as soon as it is reached.
        for (int x = -radiusInt; x <= radiusInt && destroyed < blocksToDestroy; x++) {
            for (int y = -radiusInt; y <= radiusInt && destroyed < blocksToDestroy; y++) {
                for (int z = -radiusInt; z <= radiusInt && destroyed < blocksToDestroy; z++) {
                    Location blockLoc = center.clone().add(x, y, z);
                    double distance = blockLoc.distance(center);
                    
                    // Only destroy blocks inside the sphere
                    if (distance <= radius) {                        
                        Block block = blockLoc.getBlock();
                        // Air and bedrock do not use the budget, and bedrock inside the sphere
                        // stays in place.
                        if (block.getType() == Material.AIR || block.getType() == Material.BEDROCK) continue;
                        
                        // Blocks already destroyed in this pass are skipped and do not use the
                        // budget.
                        if (!destroyedBlocks.contains(block)) {
                            // The particle reads block.getBlockData() before setType below turns
                            // the block to air, so this order makes the particles show the
                            // original block.
                            XParticle.of("BLOCK_CRACK").ifPresent(particle -> 
                                center.getWorld().spawnParticle(particle.get(), block.getLocation().add(0.5, 0.5, 0.5), 
                                    10, 0.3, 0.3, 0.3, 0.0, block.getBlockData()));
                            
                            block.setType(Material.AIR);
                            destroyedBlocks.add(block);
                            destroyed++;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Each sound is looked up by name and skipped if not found; both play at the centre with a
     * pitch below 1.
     */
    private void playSound() {
        if (center.getWorld() == null) return;
        
        // Try to play dark, ominous sounds
        XSound.matchXSound("ENTITY_WITHER_AMBIENT").ifPresent(sound -> sound.play(center, 2.0f, 0.5f));
        XSound.matchXSound("ENTITY_ENDER_DRAGON_GROWL").ifPresent(sound -> sound.play(center, 1.5f, 0.7f));
    }
}
