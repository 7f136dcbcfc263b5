package net.minecraft.world.entity.ai.goal;

/** Stand-in for Minecraft's Goal, written for this mod: a piece of mob behaviour. */
public abstract class Goal {
    /** canUse */
    public abstract boolean m_8036_();

    public void start() {
    }
}
