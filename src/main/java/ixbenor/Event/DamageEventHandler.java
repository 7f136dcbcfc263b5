/*
 * Routes incoming hurt damage for LEARN_HURT super creatures through SkillManager, which may
 * change the amount for that damage source. A processed amount at or below zero cancels the hurt
 * entirely.
 */
package ixbenor.Event;

import ixbenor.managers.TeamManager;
import ixbenor.skill.SkillManager;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DamageEventHandler {
    
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        float originalAmount = event.getAmount();
        
        // 获取攻击者
        LivingEntity attacker = null;
        ItemStack weapon = ItemStack.f_41583_;
        Entity directEntity = source.m_7640_();
        
        // Only a living direct entity counts as the attacker, so projectile hits leave attacker
        // null here; MixinLivingEntity.getDamageSourceIdentifier instead falls back to the causing
        // entity. The weapon stays empty for anyone but a player.
        if (directEntity instanceof LivingEntity livingDirect) {
            attacker = livingDirect;
            // 如果是玩家，获取主手物品
            if (attacker instanceof Player player) {
                weapon = player.m_21205_();
            }
        }
        
        // 检查超级生物创造功能是否启用
        if (!TeamManager.isSuperCreatureEnabled()) {
            return;
        }
        
        // 检查目标是否为能学习免疫的超级生物
        TeamManager teamManager = TeamManager.getInstance();
        String targetModId = teamManager.getEntityModId(target);
        
        if (!teamManager.hasSuperCreatureType(targetModId, TeamManager.SuperCreatureType.LEARN_HURT)) {
            return; // 不是能学习免疫的超级生物，继续正常处理
        }
        
        // 处理伤害
        SkillManager skillManager = SkillManager.getInstance();
        String damageSourceIdentifier = SkillManager.getDamageSourceIdentifier(attacker, weapon, source.m_19385_());
        
        // 获取处理前的血量
        float currentHealth = target.m_21223_();
        // This is the health the target would have if the hit landed unchanged, e.g. 20 health and
        // 6 damage give 14. The final false argument differs from the mixin hurt path, which
        // passes true.
        float expectedNewHealth = currentHealth - originalAmount;
        
        // 调用技能系统处理伤害
        float processedAmount = skillManager.handleDamage(target, damageSourceIdentifier, originalAmount, 
                                                         currentHealth, expectedNewHealth, false);
        
        // 如果伤害被修改了，设置新的伤害值
        if (processedAmount != originalAmount) {
            event.setAmount(processedAmount);
        }
        
        // 如果伤害为0，取消事件
        if (processedAmount <= 0) {
            // Negative results are also treated as fully blocked, and canceling the event stops
            // the hurt from being applied rather than applying zero.
            event.setCanceled(true);
        }
    }
}
