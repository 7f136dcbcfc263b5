/*
 * Stops mobs from choosing teammates as targets, and gives TRUE_HURT mobs a fixed extra hit on
 * melee attacks. setTarget follows the same allied, same-mod and same-team order as the hurt check
 * in MixinLivingEntity.
 */
package ixbenor.Mixin;

import ixbenor.SuperCreature.TrueHurt;
import ixbenor.managers.TeamManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public class MixinMob {

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    public void onSetTarget(LivingEntity target, CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;

        if (target == null || mob == null) {
            // A null target means the target is being cleared, which this check always allows.
            return;
        }

        TeamManager teamManager = TeamManager.getInstance();

        // 检查目标是否为友好实体
        if (mob.m_7307_(target)) {
            // 如果是友好实体，取消设置目标
            ci.cancel();
            return;
        }

        // 获取生物和目标的modid
        String mobModId = teamManager.getEntityModId(mob);
        String targetModId = teamManager.getEntityModId(target);

        // 如果生物和目标是同一个modid，且该modid允许同ID互伤，则允许设置目标
        if (mobModId.equals(targetModId) && teamManager.canHurtSameID(mobModId)) {
            // 允许设置目标，继续正常处理
            return;
        }

        // 检查生物和目标是否在同一队伍中，如果是则取消设置目标
        if (teamManager.areModsInSameTeam(mobModId, targetModId)) {
            // Same-mod pairs allowed by canHurtSameID have already returned, so only teammates of
            // another mod, or same-mod pairs without that permission, are refused here.
            ci.cancel();
        }
    }

    /**
     * 修改doHurtTarget方法，添加TRUE_HURT能力，用于超级生物攻击目标时强制造成伤害。
     * @param target 目标实体
     * @param cir 返回值信息
     */
    @Inject(method = "doHurtTarget", at = @At("HEAD"), cancellable = true)
    private void onDoHurtTarget(Entity target, CallbackInfoReturnable<Boolean> cir) {
        if (TeamManager.isSuperCreatureEnabled()) {
            TeamManager teamManager = TeamManager.getInstance();
            Mob attacker = ((Mob) (Object) this);
            String modId = teamManager.getEntityModId(attacker);
            
            // 检查攻击者是否有TRUE_HURT超级生物能力
            if (TeamManager.getInstance().hasSuperCreatureType(modId, TeamManager.SuperCreatureType.TRUE_HURT)) {
                // The 1-point hit lands before the normal attack, which is not canceled and still
                // runs. CombatEventHandler may add its own 2 points for spore attackers if that
                // attack raises a LivingAttackEvent. Non-living targets get nothing extra.
                if (target instanceof LivingEntity livingTarget) {
                    // 对目标造成固定1点真实伤害
                    TrueHurt.TrueHurt(livingTarget, 1.0f);
                }
            }
        }
    }
}
