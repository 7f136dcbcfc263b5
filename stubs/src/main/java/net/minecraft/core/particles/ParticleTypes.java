package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleTypes, written for this mod: the particles it spawns. */
public class ParticleTypes {
    /** end rod */
    public static final SimpleParticleType f_123750_ = new SimpleParticleType("minecraft:end_rod");
    /** poof */
    public static final SimpleParticleType f_123759_ = new SimpleParticleType("minecraft:poof");
    /** totem of undying */
    public static final SimpleParticleType f_123767_ = new SimpleParticleType("minecraft:totem_of_undying");
}
