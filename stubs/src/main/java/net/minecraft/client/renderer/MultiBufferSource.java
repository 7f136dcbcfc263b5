package net.minecraft.client.renderer;

/** Stand-in for Minecraft's MultiBufferSource, written for this mod: nothing is drawn. */
public interface MultiBufferSource {
}
