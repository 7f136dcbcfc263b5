package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Minecraft's LivingEntityRenderer, written for this mod: render exists so the
 * client mixin has its target; nothing draws.
 */
public class LivingEntityRenderer<T extends LivingEntity> {
    /** render */
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        drawModel(entity);
    }

    /** Where the game would draw the entity's model, inside render; nothing draws here. */
    protected void drawModel(T entity) {
    }
}
