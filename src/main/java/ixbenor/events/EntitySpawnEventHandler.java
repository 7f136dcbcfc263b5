/*
 * On the server, each living non-player entity that joins a level is tagged in its persistent data
 * as newly joined. If its mod has the SPAWN_LIMIT type, TraSystemManager decides from the entity
 * and the dimension id whether it may enter, and a refusal cancels the join.
 */
package ixbenor.events;

import ixbenor.managers.TeamManager;
import ixbenor.managers.TraSystemManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 实体生成事件处理器
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EntitySpawnEventHandler {

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        // 只在服务端处理
        Entity entity = event.getEntity();
        Level level = event.getLevel();
        
        if (level.m_5776_() || !(entity instanceof LivingEntity livingEntity)) return;
        
        // 跳过玩家
        if (livingEntity instanceof Player) return;
        CompoundTag persistentData = entity.getPersistentData();
        // The tag is written before the limit check. It is therefore set even on entities whose
        // join is then canceled, and again on every rejoin, not only on first spawn.
        persistentData.m_128379_("ixbenor:newly_joined", true);

        // 获取生成限制管理器
        TraSystemManager spawnManager = TraSystemManager.getInstance();

        // 检查是否应该允许该生物生成
        String levelName = level.m_46472_().m_135782_().toString();
        String modId = TeamManager.getInstance().getEntityModId(livingEntity);
        // 检查该模组是否有生成限制
        if (TeamManager.getInstance().hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            // 检查是否允许生成
            boolean allowed = spawnManager.canSpawnEntity(livingEntity, levelName);
            if (!allowed) {
                event.setCanceled(true); // 取消生成事件
            }
        }
    }
}
