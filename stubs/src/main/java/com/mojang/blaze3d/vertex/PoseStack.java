package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's PoseStack, written for this mod: nothing is drawn, so it holds nothing. */
public class PoseStack {
}
