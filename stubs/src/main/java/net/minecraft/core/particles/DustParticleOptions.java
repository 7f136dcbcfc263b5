package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Stand-in for Minecraft's DustParticleOptions, written for this mod: coloured dust. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    public Vector3f getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public String getName() {
        return "minecraft:dust";
    }
}
