/*
 * Brackets each living-entity render call with CurrentRenderingEntity, so code running during that
 * render can tell which entity is being drawn. The value is set at the head of render and cleared
 * when render returns.
 */
package ixbenor.Mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import ixbenor.client.CurrentRenderingEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin LivingEntityRenderer 以捕获当前正在渲染的实体
 */
@Mixin(LivingEntityRenderer.class)
public class MixinLivingEntityRenderer<T extends LivingEntity> {

    /**
     * 在实体渲染开始时设置当前渲染实体
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void onRenderStart(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        // Because the injection is at HEAD, the entity is set before any of the renderer's own
        // drawing runs.
        CurrentRenderingEntity.setCurrentEntity(entity);
    }

    /**
     * 在实体渲染结束时清除当前渲染实体
     */
    @Inject(method = "render", at = @At("RETURN"))
    private void onRenderEnd(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        CurrentRenderingEntity.clear();
    }
}
