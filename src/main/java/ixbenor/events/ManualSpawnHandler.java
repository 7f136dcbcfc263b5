/*
 * Applies the per-mod spawn limits to entities placed into the world and to spawns from commands.
 * Both paths skip players, look up the entity's mod and dimension id, and defer to
 * TraSystemManager.checkManualSpawn only for mods with the SPAWN_LIMIT type. The event path
 * cancels the placement on refusal. checkCommandSpawn only returns the verdict, and its caller
 * must act on it.
 */
package ixbenor.events;

import ixbenor.managers.TeamManager;
import ixbenor.managers.TraSystemManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 手动生成处理器 - 处理手动生物生成并计入数量限制
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ManualSpawnHandler {
    
    /**
     * Set once when the class loads, so every call uses that one TraSystemManager instance.
     */
    private static final TraSystemManager manager = TraSystemManager.getInstance();
    
    /**
     * 监听实体放置事件
     */
    @SubscribeEvent
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        // 只在服务端处理
        if (!(event.getLevel() instanceof Level level) || level.m_5776_()) {
            return;
        }
        
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        
        // 跳过玩家
        if (entity instanceof Player) {
            return;
        }
        
        String modId = TeamManager.getInstance().getEntityModId(entity);
        String levelName = level.m_46472_().m_135782_().toString();
        
        // 检查是否为手动生成并更新计数
        if (TeamManager.getInstance().hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            boolean allowed = manager.checkManualSpawn(entity, levelName);
            if (!allowed) {
                event.setCanceled(true); // 取消生成事件
                // 发送消息给放置者
                if (event.getEntity() instanceof Player player) {
                    player.m_5661_(Component.m_237110_("message.ixbenor.spawn_limit_reached", modId), true);
                }
            }
        }
    }
    
    /**
     * 检查命令生成
     * 注意：这个方法应该由命令处理器调用，而不是作为事件监听器
     */
    public static boolean checkCommandSpawn(ServerLevel level, LivingEntity entity) {
        // 跳过玩家
        if (entity instanceof Player) {
            // Players are always allowed and never counted against a limit.
            return true;
        }
        
        String modId = TeamManager.getInstance().getEntityModId(entity);
        String levelName = level.m_46472_().m_135782_().toString();
        
        // 检查是否为手动生成并更新计数
        if (TeamManager.getInstance().hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            return manager.checkManualSpawn(entity, levelName);
        }
        
        // Mods without SPAWN_LIMIT are allowed without calling the manager.
        return true;
    }
}
