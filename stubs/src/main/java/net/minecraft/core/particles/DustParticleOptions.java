package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Stand-in for Minecraft's DustParticleOptions, written for this mod: coloured dust. */
public class DustParticleOptions implements ParticleOptions {
    /** The colour and size only matter to a renderer, and none runs here. */
    public DustParticleOptions(Vector3f color, float scale) {
    }

    @Override
    public String getName() {
        return "minecraft:dust";
    }
}
