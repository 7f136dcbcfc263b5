package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's LevelWriter, written for this mod: adding entities. */
public interface LevelWriter {
    /** addFreshEntity */
    boolean m_7967_(Entity entity);
}
