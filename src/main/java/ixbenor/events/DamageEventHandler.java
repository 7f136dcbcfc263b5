/*
 * Runs at HIGH priority on each hurt event so SkillManager can rewrite damage dealt to entities
 * whose mod has the LEARN_HURT super-creature type. It finds the direct attacker and, for a
 * player, the main-hand item, and builds a source identifier from them and the source's id string.
 * It then passes the health before the hit and the expected health after it to handleDamage. A
 * changed result replaces the amount, and a result of zero or less cancels the event.
 */
package ixbenor.events;

import ixbenor.managers.SkillManager;
import ixbenor.managers.TeamManager;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 伤害事件处理器 - 处理学习伤害机制
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DamageEventHandler {
    
    /**
     * 统一处理伤害事件
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        float originalAmount = event.getAmount();
        // 攻击者与手持武器
        LivingEntity attacker = null;
        // The empty stack stands for "no weapon" whenever the direct entity is not a player,
        // including mobs that hold items.
        ItemStack weapon = ItemStack.f_41583_;
        Entity directEntity = source.m_7640_();
        if (directEntity instanceof LivingEntity livingDirect) {
            attacker = livingDirect;
            if (attacker instanceof Player player) {
                weapon = player.m_21205_();
            }
        }
        // 检查是否拥有学习伤害能力
        if (!TeamManager.isSuperCreatureEnabled()) return;
        TeamManager teamManager = TeamManager.getInstance();
        String targetModId = teamManager.getEntityModId(target);
        if (!teamManager.hasSuperCreatureType(targetModId, TeamManager.SuperCreatureType.LEARN_HURT)) {
            return;
        }
        // 统一转发到 SkillManager 处理（attacker 可能为 null）
        String damageSourceIdentifier = SkillManager.getDamageSourceIdentifier(attacker, weapon, source.m_19385_());
        float currentHealth = target.m_21223_();
        // Example: 20 health and 7 damage give 13. The value can go negative, e.g. 5 - 7 = -2, and
        // is passed on as is.
        float expectedNewHealth = currentHealth - originalAmount;
        float processedAmount = SkillManager.getInstance().handleDamage(target, damageSourceIdentifier, originalAmount, currentHealth, expectedNewHealth, false);
        if (processedAmount != originalAmount) {
            event.setAmount(processedAmount);
        }
        if (processedAmount <= 0) {
            event.setCanceled(true);
        }
    }
    
}
