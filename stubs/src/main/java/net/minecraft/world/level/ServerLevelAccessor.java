package net.minecraft.world.level;

/** Stand-in for Minecraft's ServerLevelAccessor, written for this mod: a level on the server. */
public interface ServerLevelAccessor extends LevelAccessor {
}
