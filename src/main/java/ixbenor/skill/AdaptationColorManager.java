/*
 * Keeps one tint per entity, keyed by entity id. An entity gets purple once its count reaches the
 * maximum, green for any count from one up to below it, and no entry otherwise, in which case
 * getColorMultiplier returns null.
 */
package ixbenor.skill;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

public class AdaptationColorManager {
    private static final AdaptationColorManager INSTANCE = new AdaptationColorManager();
    
    /**
     * A plain HashMap on the single shared instance. Entries stay until a count of 0 is reported
     * or the entity is cleared.
     */
    private final Map<Integer, float[]> entityColors = new HashMap<>();
    
    private static final float[] GREEN_COLOR = {0.0F, 1.0F, 0.0F};
    
    private static final float[] PURPLE_COLOR = {0.8F, 0.0F, 0.8F};
    
    public static AdaptationColorManager getInstance() {
        return INSTANCE;
    }
    
    public void updateEntityColor(LivingEntity entity, String damageType, int adaptationCount, int maxAdaptations) {
        int entityId = entity.m_19879_();
        
        if (adaptationCount >= maxAdaptations) {
            entityColors.put(entityId, PURPLE_COLOR);
        } else if (adaptationCount > 0) {
            entityColors.put(entityId, GREEN_COLOR);
        } else {
            entityColors.remove(entityId);
        }
    }
    
    public float[] getColorMultiplier(LivingEntity entity) {
        return entityColors.get(entity.m_19879_());
    }
    
    public void clearEntityColor(LivingEntity entity) {
        entityColors.remove(entity.m_19879_());
    }
    
    public void onEntityRemoved(LivingEntity entity) {
        clearEntityColor(entity);
    }
}
