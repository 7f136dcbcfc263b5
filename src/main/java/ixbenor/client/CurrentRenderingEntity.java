package ixbenor.client;

import net.minecraft.world.entity.LivingEntity;

/**
 * Holds the entity whose LivingEntityRenderer render call is running; LivingEntityRendererMixin
 * sets it at the head of render and clears it at the return.
 */
public class CurrentRenderingEntity {

    private static LivingEntity currentEntity;

    public static void setCurrentEntity(LivingEntity entity) {
        currentEntity = entity;
    }

    public static void clear() {
        currentEntity = null;
    }
}
