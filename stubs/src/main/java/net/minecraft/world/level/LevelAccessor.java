package net.minecraft.world.level;

/** Stand-in for Minecraft's LevelAccessor, written for this mod: what events hand out as their level. */
public interface LevelAccessor {
    /** isClientSide */
    boolean m_5776_();
}
