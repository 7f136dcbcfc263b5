package net.minecraft.core.particles;

/** Stand-in for Minecraft's SimpleParticleType, written for this mod: a particle with no options. */
public class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
