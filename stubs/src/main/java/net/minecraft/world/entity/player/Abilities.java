package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's Abilities, written for this mod: what the game mode allows. */
public class Abilities {
    /** instabuild (creative) */
    public boolean f_35937_;
}
