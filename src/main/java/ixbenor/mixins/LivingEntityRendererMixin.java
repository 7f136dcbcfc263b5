/*
 * Publishes the living entity being drawn through CurrentRenderingEntity for the span of
 * LivingEntityRenderer.render. It is set at the head and cleared at the return, so code run during
 * that render can tell which entity the render belongs to.
 */
package ixbenor.mixins;

import com.mojang.blaze3d.vertex.PoseStack;

import ixbenor.client.CurrentRenderingEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin<T extends LivingEntity> {
    
    @Inject(method = "render", at = @At("HEAD"))
    private void onRenderStart(T entity, float entityYaw, float partialTicks, 
                               PoseStack poseStack, 
                               MultiBufferSource bufferSource, 
                               int packedLight, CallbackInfo ci) {
        CurrentRenderingEntity.setCurrentEntity(entity);
    }
    
    @Inject(method = "render", at = @At("RETURN"))
    private void onRenderEnd(T entity, float entityYaw, float partialTicks, 
                             PoseStack poseStack, 
                             MultiBufferSource bufferSource, 
                             int packedLight, CallbackInfo ci) {
        // Clearing at the return keeps one entity from being reported for drawing that happens
        // after its render finishes.
        CurrentRenderingEntity.clear();
    }
}
