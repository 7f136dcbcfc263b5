/*
 * Patches LivingEntity so team and ability rules act inside the entity itself. At the head of
 * hurt, attacks from the entity itself are let through, while allied or same-team attackers are
 * refused. The incoming amount is capped for protected mobs or handed to SkillManager for
 * LEARN_HURT mobs. getHealth can be served from a custom value in persistent data, and setHealth
 * reports health drops to SkillManager and may be blocked by NO_SETHEALTH or NO_SUMMON. addEffect
 * refuses non-vanilla effects for NO_MODBUFF entities.
 */
package ixbenor.Mixin;

import ixbenor.Method.KnowEffect;
import ixbenor.managers.TeamManager;
import ixbenor.skill.SkillManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class MixinLivingEntity {

    // 记录最近一次调整后的伤害值
    private float adjustedDamage = 0.0f;

    /**
     * 实现保护功能：
     * 当生物被配置为保护且minKills > 1时，限制单次伤害以使其能抗住多次攻击
     * 当生物处于LEARN_HURT模式时，将伤害发送给技能系统处理
     */
    @ModifyVariable(method = "hurt", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float modifyIncomingDamage(float amount, DamageSource source) {
        LivingEntity target = (LivingEntity) (Object) this;

        // 检查超级生物创造模式是否启用
        if (!TeamManager.isSuperCreatureEnabled()) {
            // adjustedDamage records the amount passed on at every exit except the LEARN_HURT
            // return, which leaves the previous value in place.
            adjustedDamage = amount;
            return amount; // 如果未启用，直接处理伤害
        }

        // 检查是否应该应用保护功能
        if (!TeamManager.shouldProtectMob(target)) {
            adjustedDamage = amount;
            return amount; // 如果不是保护生物，直接处理伤害
        }

        // 获取最小击杀次数配置
        int minKills = TeamManager.getMinKillsForMob(target);

        // 如果最小击杀次数大于1，将单次伤害限制在最大血量除以最小击杀次数以内
        if (minKills > 1) {
            // Cap example: max health 100 and minKills 4 give 25 per hit. A 40-point hit at 60
            // health becomes 25, but at 20 health the second test fails and the full 40 lands, so
            // the last hit can still kill.
            float maxHealth = target.m_21233_();
            // 计算每次攻击的基础伤害：最大血量除以最小击杀次数
            float maxAllowedDamage = maxHealth / minKills;

            // 如果本次伤害超过上限且当前血量高于上限，则限制伤害
            float currentHealth = target.m_21223_();
            if (amount > maxAllowedDamage && currentHealth > maxAllowedDamage) {
                // 将本次伤害减少到安全范围
                adjustedDamage = maxAllowedDamage;
                // Returning here skips the LEARN_HURT handling below, so a capped hit is not
                // reported to SkillManager on this path.
                return maxAllowedDamage;
            }
        }

        // 检查是否为能学习免疫的超级生物
        if (TeamManager.isLearnHurtMob(target)) {
            // 使用SkillManager处理伤害学习
            float originalHealth = target.m_21223_();
            // This branch is reached only by mobs that also pass shouldProtectMob, and the forced
            // handleDamage result replaces the amount directly. The expected new health is current
            // minus raw amount, e.g. 30 - 12 = 18.
            String damageSourceIdentifier = getDamageSourceIdentifier(source);
            
            // 调用技能系统处理伤害
            return SkillManager.getInstance().handleDamage(
                target, 
                damageSourceIdentifier, 
                amount, 
                originalHealth, 
                originalHealth - amount, 
                true  // 强制处理
            );
        }

        // 对于其他保护生物，保持原伤害值
        adjustedDamage = amount;
        return amount;
    }

    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    public void onHurtHead(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity target = (LivingEntity) (Object) this;
        // The attacker is the living direct entity, or for a projectile its m_19749_ entity when
        // that is living. Anything else leaves it null, which skips the team checks but not the
        // high-damage check below.
        Entity attackerEntity = source.m_7640_();

        LivingEntity actualAttacker = null;
        if (attackerEntity instanceof LivingEntity livingAttacker) {
            actualAttacker = livingAttacker;
        } else if (attackerEntity instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner) {
            // 如果是投射物且发射者是生物，则使用发射者作为攻击者
            actualAttacker = owner;
        }

        // 如果攻击者就是目标自己，不做处理
        if (actualAttacker == target) {
            // Self-inflicted damage returns before every other check, including the high-damage
            // adaptation check at the end.
            return;
        }

        // 如果攻击者是友好实体，取消伤害
        if (actualAttacker != null && target.m_7307_(actualAttacker)) {
            // Setting false at the head cancels the whole hurt call when target.m_7307_ accepts
            // the attacker.
            cir.setReturnValue(false);
            cir.cancel();
            return;
        }

        // 攻击者和被攻击者之间按modid进行的伤害检查
        if (actualAttacker != null) {
            TeamManager teamManager = TeamManager.getInstance();

            // 获取攻击者和目标的modid
            String attackerModId = teamManager.getEntityModId(actualAttacker);
            String targetModId = teamManager.getEntityModId(target);

            // 如果攻击者和被攻击者是同一个modid，且该modid允许同ID互伤，则继续正常处理
            if (teamManager.canHurtSameID(attackerModId) && attackerModId.equals(targetModId)) {
                return;
            }

            // 如果攻击者和目标在同一队伍中，则取消伤害
            if (teamManager.areModsInSameTeam(attackerModId, targetModId)) {
                cir.setReturnValue(false);
                cir.cancel();
                return;
            }
        }

        // 高伤害绕过检测和备用伤害适应检查
        if (isHighDamageBypass(source, amount)) {
            // 对于高伤害绕过情况，确保伤害适应检查
            checkDamageAdaptationBackup(target, source, amount, cir);
        }
    }
    
    /**
     * 检查是否为高伤害绕过情况
     */
    private boolean isHighDamageBypass(DamageSource source, float amount) {
        // 检测高数值伤害或特殊绕过情况
        if (amount > 50.0f) {
            // The test is strictly above 50, so 50.0 does not count but 50.5 does.
            return true;
        }
        
        // 检测特殊伤害类型
        String msgId = source.m_19385_();
        // This is a substring match, so any msgId containing "kill" or "outOfWorld" anywhere
        // counts regardless of the amount.
        if (msgId.contains("kill") || msgId.contains("outOfWorld")) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 备用伤害适应检查
     */
    private void checkDamageAdaptationBackup(LivingEntity target, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        TeamManager teamManager = TeamManager.getInstance();
        String targetModId = teamManager.getEntityModId(target);
        
        // 检查目标是否为能学习免疫的超级生物
        if (teamManager.hasSuperCreatureType(targetModId, TeamManager.SuperCreatureType.LEARN_HURT)) {
            SkillManager skillManager = SkillManager.getInstance();
            
            // 检查是否已完全适应此伤害
            if (skillManager.isFullyAdaptedToDamage(target, source)) {
                cir.setReturnValue(false);
                cir.cancel();
            }
        }
    }

    /**
     * 修改getHealth方法以支持TrueHurt的自定义血量
     */
    @Inject(method = "getHealth", at = @At("HEAD"), cancellable = true)
    private void onGetHealth(CallbackInfoReturnable<Float> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;

        // 检查实体是否有TrueHurt的自定义血量信息
        CompoundTag persistentData = entity.getPersistentData();

        // 如果实体被TrueHurt标记为使用自定义血量
        if (persistentData.m_128471_("TrueHurt_HasCustomHealth")) {
            // 获取TrueHurt存储的自定义生命值并作为返回值
            float customHealth = persistentData.m_128457_("TrueHurt_CustomHealth");
            // A missing flag reads as false, so untagged entities fall through to the normal
            // getHealth body. When the flag is set, the stored float is returned instead.
            cir.setReturnValue(customHealth);
        }
    }

    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    public void onSetHealth(float newHealth, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;

        // 获取当前血量
        float originalHealth = entity.m_21223_();
        
        // 如果新血量低于当前血量，说明发生了伤害，需要通知技能系统
        if (newHealth < originalHealth) {
            // A drop is reported as the source "sethealth_reduction", e.g. 20 to 15 reports 5, and
            // the handleDamage result is ignored. The report comes before the NO_SETHEALTH and
            // NO_SUMMON checks, so it is sent even if the change is then canceled.
            float healthReduction = originalHealth - newHealth;
            SkillManager.getInstance().handleDamage(entity, "sethealth_reduction", healthReduction, originalHealth, newHealth, true);
        }

        // 处理NO_SETHEALTH功能
        TeamManager teamManager = TeamManager.getInstance();
        String modId = teamManager.getEntityModId(entity);

        // 检查实体是否拥有NO_SETHEALTH能力
        if (TeamManager.getInstance().hasSuperCreatureType(modId, TeamManager.SuperCreatureType.NO_SETHEALTH)) {
            // 玩家不受影响，允许执行原方法
            if (entity instanceof Player) {
                return;
            }

            // 检查新血量是否低于当前血量
            if (entity.m_21223_() > newHealth) {
                // 取消setHealth的执行
                ci.cancel();
            }
            // NO_SETHEALTH cancels only reductions, so healing still applies. Returning here means
            // an entity with both abilities never reaches the NO_SUMMON branch.
            return;
        }

        // 处理NO_SUMMON功能
        if (TeamManager.getInstance().hasSuperCreatureType(modId, TeamManager.SuperCreatureType.NO_SUMMON)) {
            // 玩家不受影响，允许执行原方法
            if (entity instanceof Player) {
                return;
            }

            // 非玩家实体取消setHealth的执行
            ci.cancel();
            // By this point a non-player's setHealth has been canceled whether health would rise
            // or fall.
            return;
        }
    }
    
    /**
     * 获取伤害源标识符
     */
    private String getDamageSourceIdentifier(DamageSource source) {
        Entity directEntity = source.m_7640_();
        Entity causingEntity = source.m_7639_();
        
        // 获取攻击者
        LivingEntity attacker = null;
        // Prefers the direct entity and falls back to the causing entity, so an arrow shot by a
        // player yields that player and their main-hand item. DamageEventHandler uses only the
        // direct entity, so the two paths can build different identifiers for one hit.
        if (directEntity instanceof LivingEntity livingDirect) {
            attacker = livingDirect;
        } else if (causingEntity instanceof LivingEntity livingCausing) {
            attacker = livingCausing;
        }
        
        // 获取武器
        ItemStack weapon = ItemStack.f_41583_;
        if (attacker instanceof Player player) {
            weapon = player.m_21205_();
        }
        
        return SkillManager.getDamageSourceIdentifier(attacker, weapon, source.m_19385_());
    }

    /**
     * 拦截addEffect方法以实现NO_MODBUFF功能
     * 如果实体拥有NO_MODBUFF标签，且获得非原版的模组buff，就会取消addEffect
     */
    @Inject(method = "addEffect", at = @At("HEAD"), cancellable = true)
    private void onAddEffect(MobEffectInstance effectInstance, CallbackInfoReturnable<Boolean> cir) {
        // 如果效果实例为空，直接返回
        if (effectInstance == null) {
            // A null instance skips the ability check and lets addEffect run normally.
            return;
        }

        // 获取药水效果
        MobEffect effect = effectInstance.m_19544_();

        // 获取实体
        TeamManager teamManager = TeamManager.getInstance();
        String modId = teamManager.getEntityModId((Entity) (Object) this);

        // 检查效果是否来自原版
        KnowEffect knowEffect = new KnowEffect(effect);
        boolean isVanilla = knowEffect.isVanillaEffect();

        // 检查实体是否拥有NO_MODBUFF能力
        boolean hasNoModBuff = teamManager.hasSuperCreatureType(modId, TeamManager.SuperCreatureType.NO_MODBUFF);

        // 如果效果不是原版效果，且实体拥有NO_MODBUFF能力，则取消添加效果
        if (!isVanilla && hasNoModBuff) {
            // 取消addEffect的执行，返回false表示未添加效果
            cir.setReturnValue(false);
            // Vanilla effects are always allowed. Only a non-vanilla effect on an entity whose mod
            // has NO_MODBUFF is refused, with addEffect returning false.
            cir.cancel();
        }
    }
}
