package net.minecraft.sounds;

/** Stand-in for Minecraft's SoundSource, written for this mod. */
public enum SoundSource {
    MASTER, HOSTILE, NEUTRAL, PLAYERS
}
