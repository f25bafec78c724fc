// Stand-in for Minecraft's DustParticleOptions (colour and scale).
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override
    public String name() { return "dust"; }
}
