package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleOptions, written for this mod: what a particle is. */
public interface ParticleOptions {
    String getName();
}
