/*
 * Changes how living entities take damage, change health and receive effects, using the
 * TeamManager, SkillManager and TraSystemManager singletons. Inside hurt, the damage argument may
 * be capped or replaced for protected mobs. A head injection refuses hits between allies or
 * between mods on one team, and, for very large or kill-type sources, hits the target is fully
 * adapted to. The applyingHurt flag brackets hurt's actuallyHurt call so onSetHealth can tell the
 * applied hit from direct setHealth calls, and setHealth may be blocked per mod type or used to
 * discard a newly joined entity past its mod's spawn limit.
 */
package ixbenor.mixins;

import ixbenor.managers.SkillManager;
import ixbenor.managers.TeamManager;
import ixbenor.managers.TraSystemManager;
import ixbenor.utils.KnowEffect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class LivingEntityMixin {
    
    /** hurt's call that applies the hit. */
    private static final String ACTUALLY_HURT = "Lnet/minecraft/world/entity/LivingEntity;actuallyHurt(Lnet/minecraft/world/damagesource/DamageSource;F)V";
    
    private float adjustedDamage = 0.0F;
    /** True while hurt applies the hit (actuallyHurt), so the setHealth inside it is not a manual set. */
    private boolean applyingHurt = false;

    /**
     * Rewrites hurt's damage argument. For a protected mob with minKills above 1, a hit larger
     * than maxHealth / minKills is cut to that share while current health is still above it:
     * maxHealth 100 and minKills 4 give 25, so a 60 hit at 80 health becomes 25. A capped hit
     * returns before the learning branch, so it is never passed to handleDamage.
     */
    @ModifyVariable(method = "hurt", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float modifyIncomingDamage(float amount, DamageSource source) {
        LivingEntity target = (LivingEntity) (Object) this;
        
        if (TeamManager.isSuperCreatureEnabled()) {
            // 检查是否受到超高生命值保护
            if (TeamManager.shouldProtectMob(target)) {
                int minKills = TeamManager.getMinKillsForMob(target);
                if (minKills > 1) {
                    // 计算能够造成的最大伤害，确保至少需要minKills次伤害才能杀死
                    float maxHealth = target.m_21233_();
                    float maxAllowedDamage = maxHealth / minKills; // 每次最多造成maxHealth/minKills的伤害
                    
                    // 检查当前伤害是否过高，特别是靠近死亡时的情况
                    float currentHealth = target.m_21223_();
                    // Once current health is at or below the cap, for example 20 against 25, the
                    // hit is no longer cut, so a protected mob can still be brought down.
                    if (amount > maxAllowedDamage && currentHealth > maxAllowedDamage) {
                        adjustedDamage = maxAllowedDamage;
                        return maxAllowedDamage;
                    }
                }
                
                if (TeamManager.isLearnHurtMob(target)) {
                    float originalHealth = target.m_21223_();
                    String damageSourceIdentifier = getDamageSourceIdentifier(source);
                    // handleDamage gets the source identifier, the raw amount, the current health
                    // and the health that would remain, and its result becomes the damage hurt
                    // continues with.
                    return SkillManager.getInstance().handleDamage(
                        target, damageSourceIdentifier, amount, originalHealth, originalHealth - amount, true);
                }
            }
        }
        
        adjustedDamage = amount;
        return amount;
    }

    /**
     * Finds the real attacker: the direct entity if it is living, otherwise a projectile's living
     * owner; any other source leaves it null and skips the ally and team tests. A hit refused here
     * makes hurt return false before its body runs.
     */
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    public void onHurtHead(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity target = (LivingEntity) (Object) this;
        Entity attackerEntity = source.m_7640_();
        
        LivingEntity actualAttacker = null;
        if (attackerEntity instanceof LivingEntity livingAttacker) {
            actualAttacker = livingAttacker;
        } else if (attackerEntity instanceof Projectile projectile) {
            if (projectile.m_19749_() instanceof LivingEntity owner) {
                actualAttacker = owner;
            }
        }
        // Self-inflicted damage, including damage from the entity's own projectile, returns here,
        // so the ally, team and adaptation checks never refuse it.
        if (actualAttacker == target) {
            return;
        }
        if (actualAttacker != null && target.m_7307_(actualAttacker)) {
            cir.setReturnValue(false);
            cir.cancel();
            return;
        }
        
        if (actualAttacker != null) {
            TeamManager teamManager = TeamManager.getInstance();
            String attackerModId = teamManager.getEntityModId(actualAttacker);
            String targetModId = teamManager.getEntityModId(target);
            // The same-mod allowance is tested before the team test and returns, so hits it allows
            // also skip the adaptation check below.
            if (teamManager.canHurtSameID(attackerModId) && attackerModId.equals(targetModId)) {
                return;
            }

            if (teamManager.areModsInSameTeam(attackerModId, targetModId)) {
                cir.setReturnValue(false);
                cir.cancel();
                return;
            }
        }
        
        // Only very large hits or kill/outOfWorld sources are checked here; other hits are left to
        // DamageOverrideMixin's check.
        if (isHighDamageBypass(source, amount)) {
            checkDamageAdaptationBackup(target, source, amount, cir);
        }
    }
    
    /**
     * Set just before hurt calls actuallyHurt, and afterActuallyHurt clears it just after, so only
     * setHealth calls made during the applied hit see it as true.
     */
    @Inject(method = "hurt", at = @At(value = "INVOKE", target = ACTUALLY_HURT))
    private void beforeActuallyHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        applyingHurt = true;
    }

    @Inject(method = "hurt", at = @At(value = "INVOKE", target = ACTUALLY_HURT, shift = At.Shift.AFTER))
    private void afterActuallyHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        applyingHurt = false;
    }
    
    /**
     * True for amounts strictly above 50, or for a message id containing kill or outOfWorld as a
     * substring; an amount of exactly 50.0 with any other id returns false.
     */
    private boolean isHighDamageBypass(DamageSource source, float amount) {
        if (amount > 50.0F) {
            return true;
        }
        
        String msgId = source.m_19385_();
        if (msgId.contains("kill") || msgId.contains("outOfWorld")) {
            return true;
        }
        
        return false;
    }
    
    private void checkDamageAdaptationBackup(LivingEntity target, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        TeamManager teamManager = TeamManager.getInstance();
        String targetModId = teamManager.getEntityModId(target);
        
        if (teamManager.hasSuperCreatureType(targetModId, TeamManager.SuperCreatureType.LEARN_HURT)) {
            SkillManager skillManager = SkillManager.getInstance();
            if (skillManager.isFullyAdaptedToDamage(target, source)) {
                cir.setReturnValue(false);
                cir.cancel();
            }
        }
    }

    /**
     * While the TrueHurt_HasCustomHealth flag is set in persistent data, getHealth answers with
     * the stored TrueHurt_CustomHealth and the original body is skipped; without the flag, the
     * original body runs unchanged.
     */
    @Inject(method = "getHealth", at = @At("HEAD"), cancellable = true)
    private void onGetHealth(CallbackInfoReturnable<Float> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;
        CompoundTag persistentData = entity.getPersistentData();
        
        if (persistentData.m_128471_("TrueHurt_HasCustomHealth")) {
            float customHealth = persistentData.m_128457_("TrueHurt_CustomHealth");
            cir.setReturnValue(customHealth);
        }
    }

    /**
     * 拦截setHealth调用：记录血量减少，对标记为阻止手动设置血量的实体只阻止减少血量的操作，
     * 并处理禁止召唤标记和新加入实体的生成限制
     */
    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    public void onSetHealth(float newHealth, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        float originalHealth = entity.m_21223_();
        Level level = entity.m_9236_();
        
        // Manual reductions are passed to handleDamage before any cancel below, so blocked
        // reductions are still learned from; the hit hurt applies was learned under its own source.
        if (newHealth < originalHealth && !applyingHurt) {
            // For example, setting health from 20 to 14 reports a 6-point loss along with 20 and
            // 14. handleDamage's result is ignored here, and increases are never reported.
            float healthReduction = originalHealth - newHealth;
            String damageSourceIdentifier = "sethealth_reduction";
            SkillManager.getInstance().handleDamage(
                entity, damageSourceIdentifier, healthReduction, originalHealth, newHealth, true);
        }
        
        TeamManager teamManager = TeamManager.getInstance();
        String modId = teamManager.getEntityModId(entity);
        // This branch always returns, so NO_SUMMON and the newly-joined check never run for mods
        // with NO_SETHEALTH; players are exempt, and increases and the hit hurt applies still go
        // through.
        if (TeamManager.getInstance().hasSuperCreatureType(modId, TeamManager.SuperCreatureType.NO_SETHEALTH)) {
             if (entity instanceof Player) {
                return;
            }
            
            // Setting 10 on a mob at 30 is cancelled, while setting 40 goes through.
            if (entity.m_21223_() > newHealth && !applyingHurt) {
                ci.cancel();
            }
            
            return;
        }
        // NO_SUMMON cancels every setHealth on non-players, whether it raises or lowers health. It
        // does not return, so the newly-joined check below still runs.
        if (TeamManager.getInstance().hasSuperCreatureType(modId, TeamManager.SuperCreatureType.NO_SUMMON)) {
            if (!(entity instanceof Player)) {
                ci.cancel();
            }
        }
        CompoundTag persistentData = entity.getPersistentData();
        String dataKey = "ixbenor:newly_joined";
        // Only entities that carry the ixbenor:newly_joined key are checked; the key is passed to
        // m_128473_ before the limit check.
        if (persistentData.m_128471_(dataKey)) {
            persistentData.m_128473_(dataKey);
                if (teamManager.hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
                TraSystemManager traManager = TraSystemManager.getInstance();
                int limit = traManager.getSpawnLimit(modId);
                // The entity has already joined and is counted, so only a count past the limit
                // makes it one too many.
                if (!(entity instanceof Player) && limit > 0 && traManager.getRealTimeEntityCount(level, modId) > limit) {
                    // With a limit of 10, a count of 11 discards the entity and cancels the
                    // setHealth call, while a count of 10 keeps it. A limit of 0 or less never
                    // discards.
                    entity.m_142687_(Entity.RemovalReason.DISCARDED);
                    ci.cancel();
                    System.out.println("已拦截超限模组 " + modId + " 的新实体生成");
                }
            }
        }
    }
    
    /**
     * Takes the direct entity if it is living, otherwise the causing entity if it is living,
     * otherwise null. Only a player attacker supplies a held item; every other case passes
     * ItemStack.f_41583_ together with the source's message id.
     */
    private String getDamageSourceIdentifier(DamageSource source) {
        Entity directEntity = source.m_7640_();
        Entity causingEntity = source.m_7639_();
        
        LivingEntity attacker = null;
        if (directEntity instanceof LivingEntity livingDirect) {
            attacker = livingDirect;
        } else if (causingEntity instanceof LivingEntity livingCausing) {
            attacker = livingCausing;
        }
        
        ItemStack weapon = ItemStack.f_41583_;
        if (attacker instanceof Player player) {
            weapon = player.m_21205_();
        }
        
        return SkillManager.getDamageSourceIdentifier(attacker, weapon, source.m_19385_());
    }
    
    /**
     * Only effects that KnowEffect reports as non-vanilla are refused, and only for entities whose
     * mod has NO_MODBUFF; addEffect then returns false. A null instance falls through to the
     * original method.
     */
    @Inject(method = "addEffect", at = @At("HEAD"), cancellable = true)
    private void onAddEffect(MobEffectInstance effectInstance, CallbackInfoReturnable<Boolean> cir) {
        if (effectInstance != null) {
            MobEffect effect = effectInstance.m_19544_();
            TeamManager teamManager = TeamManager.getInstance();
            String modId = teamManager.getEntityModId((Entity) (Object) this);
            
            KnowEffect knowEffect = new KnowEffect(effect);
            if (!knowEffect.isVanillaEffect()) {
                if (teamManager.hasSuperCreatureType(modId, TeamManager.SuperCreatureType.NO_MODBUFF)) {
                    cir.setReturnValue(false);
                    cir.cancel();
                }
            }
        }
    }
}
