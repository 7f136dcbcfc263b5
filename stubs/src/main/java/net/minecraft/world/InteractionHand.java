package net.minecraft.world;

/** Stand-in for Minecraft's InteractionHand, written for this mod. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
