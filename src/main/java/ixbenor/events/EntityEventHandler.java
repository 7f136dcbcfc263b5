/*
 * On the server, when a non-player entity joins a level, asks TeamManager for the scoreboard team
 * name mapped to that entity. If a name comes back and a team of that name exists on the level's
 * scoreboard, the entity is added to it by its UUID string. A null name or an unknown team leaves
 * the entity untouched, so the teams must already exist on the scoreboard.
 */
package ixbenor.events;

import ixbenor.managers.TeamManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 实体事件处理器 - 加入世界时将实体加入原版记分板队伍
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EntityEventHandler {
    
    /**
     * 实体加入世界事件 - 当实体加入世界时尝试添加实体到原版队伍
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // 只在服务端处理
        if (event.getLevel().m_5776_()) {
            return;
        }
        
        Entity entity = event.getEntity();
        
        // 只处理非玩家实体
        if (entity instanceof Player) {
            return;
        }
        
        // 获取该实体应该加入的队伍名称
        TeamManager teamManager = TeamManager.getInstance();
        String vanillaTeamName = teamManager.getVanillaTeamNameForEntity(entity);
        
        if (vanillaTeamName != null) {
            // 查找原版队伍并添加实体
            Scoreboard scoreboard = event.getLevel().m_6188_();
            // The lookup is by exact name. A missing team gives null here and is not created.
            PlayerTeam team = scoreboard.m_83489_(vanillaTeamName);
            
            if (team != null) {
                // The join event fires again whenever the entity rejoins a level, so the same
                // entity may be added again.
                // 添加实体到原版队伍
                scoreboard.m_6546_(entity.m_20149_(), team);
            }
        }
    }
}
