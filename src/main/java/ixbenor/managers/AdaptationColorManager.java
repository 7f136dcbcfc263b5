package ixbenor.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Singleton. Entries are keyed by the int from m_19879_ and only ever hold the shared GREEN_COLOR
 * or PURPLE_COLOR arrays, so callers must treat returned arrays as read-only.
 */
public class AdaptationColorManager {
    private static final AdaptationColorManager INSTANCE = new AdaptationColorManager();
    
    // Map: Entity ID -> Color Multiplier [R, G, B]
    private final Map<Integer, float[]> entityColors = new ConcurrentHashMap<>();
    
    // Green: R=0, G=1, B=0
    private static final float[] GREEN_COLOR = {0.0f, 1.0f, 0.0f};
    // Purple: R=0.8, G=0, B=0.8
    private static final float[] PURPLE_COLOR = {0.8f, 0.0f, 0.8f};
    
    public static AdaptationColorManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Update entity color based on adaptation state
     * @param entity The entity
     * @param damageType Type of damage (not used for global color)
     * @param adaptationCount Current number of adaptations (total)
     * @param maxAdaptations Maximum adaptations before immunity
     */
    public void updateEntityColor(LivingEntity entity, String damageType, int adaptationCount, int maxAdaptations) {
        int entityId = entity.m_19879_();

        // Check if fully adapted to set Purple
        if (adaptationCount >= maxAdaptations) {
            entityColors.put(entityId, PURPLE_COLOR);
        } 
        // Check if has any adaptation for Green
        else if (adaptationCount > 0) {
            entityColors.put(entityId, GREEN_COLOR);
        } 
        // No adaptation
        else {
            entityColors.remove(entityId);
        }
    }
    
    /**
     * Get color multiplier for entity rendering
     * @param entity The entity
     * @return float array [R, G, B] where 1.0 = original color, null = no modification
     */
    public float[] getColorMultiplier(LivingEntity entity) {
        // Returns the shared constant itself. Writing into it would recolor every entity using
        // that color.
        return entityColors.get(entity.m_19879_());
    }
    
    /**
     * Clear color for entity
     */
    public void clearEntityColor(LivingEntity entity) {
        entityColors.remove(entity.m_19879_());
    }
    
    /**
     * Clear all data for entity (called when entity is removed from world)
     */
    public void onEntityRemoved(LivingEntity entity) {
        // Without this, entries for removed entities stay in the map.
        clearEntityColor(entity);
    }
}
