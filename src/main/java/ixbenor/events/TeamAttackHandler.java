/*
 * Cancels attacks between living entities whose mods TeamManager places in the same team, judged
 * on the direct attacker. Self-hits are left alone. A mod for which canHurtSameID is true may
 * still hurt entities of its own mod. Apart from that exemption, the mods of one team cannot
 * damage each other.
 */
package ixbenor.events;

import ixbenor.managers.TeamManager;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 组队攻击处理器 - 处理组队系统中同模组生物的攻击限制
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TeamAttackHandler {
    
    /**
     * 处理实体攻击事件 - 防止同组队实体互相攻击或恢复对同ID实体的攻击
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        DamageSource source = event.getSource();
        LivingEntity target = event.getEntity();
        
        // 确保是通过实体直接攻击
        if (!(source.m_7640_() instanceof LivingEntity attacker)) {
            return;
        }
        
        // 避免自身攻击自身
        if (attacker == target) {
            return;
        }
        
        TeamManager teamManager = TeamManager.getInstance();
        String attackerModId = teamManager.getEntityModId(attacker);
        String targetModId = teamManager.getEntityModId(target);
        
        // 无论目标是什么类型的实体，首先检查是否是同模组不同实体
        if (teamManager.canHurtSameID(attackerModId) && attackerModId.equals(targetModId)) {
            // 允许攻击同模组不同实体
            return;
        }
        
        // 检查是否在同一组队内
        boolean areInSameTeam = teamManager.areModsInSameTeam(attackerModId, targetModId);
        
        if (areInSameTeam) {
            // 取消攻击事件
            event.setCanceled(true);
        }
    }
}
