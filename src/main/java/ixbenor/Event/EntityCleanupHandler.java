package ixbenor.Event;

import ixbenor.skill.AdaptationColorManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 实体清理事件处理器
 * 当实体从世界中移除时，清理相关映射
 */
public class EntityCleanupHandler {

    /**
     * 当实体离开世界时调用
     * 清理AdaptationColorManager中的实体颜色映射
     *
     * @param event 实体移除事件
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // 只处理生物实体
        if (event.getEntity() instanceof LivingEntity livingEntity) {
            // 清理实体从AdaptationColorManager中的颜色映射
            AdaptationColorManager.getInstance().onEntityRemoved(livingEntity);
        }
    }
}
