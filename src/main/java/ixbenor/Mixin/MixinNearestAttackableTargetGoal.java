package ixbenor.Mixin;

import ixbenor.managers.TeamManager;

import java.lang.reflect.Field;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 拦截NearestAttackableTargetGoal中的目标设置，以确保队友之间的攻击不被触发
 */
@Mixin(NearestAttackableTargetGoal.class)
public class MixinNearestAttackableTargetGoal<T extends LivingEntity> {

    /**
     * canUse方法开始时的注入点，目前不做任何操作
     */
    @Inject(method = "canUse", at = @At("HEAD"), cancellable = true)
    private void onCanUse(CallbackInfoReturnable<Boolean> cir) {
    }

    /**
     * 修改canUse方法的返回值，以确保队友之间的目标攻击不被触发
     */
    @Inject(method = "canUse", at = @At("RETURN"), cancellable = true)
    private void onCanUseReturn(CallbackInfoReturnable<Boolean> cir) {
        // 如果原方法返回true，我们需要检查是否应该覆盖这个决定
        if (cir.getReturnValue()) {
            // Only a true result is re-examined; a false canUse is never turned into true.
            NearestAttackableTargetGoal<?> goal = (NearestAttackableTargetGoal<?>) (Object) this;

            // 字段是私有的，通过反射获取生物实例
            Mob mob = null;
            LivingEntity target = null;
            try {
                // The field is looked up by the literal name "mob" on TargetGoal, which declares
                // it, and the goal's found candidate by "target". If a lookup or a cast throws,
                // canUse keeps its original true result.
                Field mobField = TargetGoal.class.getDeclaredField("mob");
                mobField.setAccessible(true);
                mob = (Mob) mobField.get(goal);
                Field targetField = NearestAttackableTargetGoal.class.getDeclaredField("target");
                targetField.setAccessible(true);
                target = (LivingEntity) targetField.get(goal);
            } catch (Exception e) {
                // 反射失败时，我们无法获取必要信息，因此直接返回
                return;
            }

            if (mob != null) {
                // The team check uses the candidate the goal found; a null candidate leaves canUse
                // true.
                if (target != null) {
                    // 检查目标是否与生物在同一队伍
                    TeamManager teamManager = TeamManager.getInstance();
                    String mobModId = teamManager.getEntityModId(mob);
                    String targetModId = teamManager.getEntityModId(target);
                    // Same-mod candidates allowed by canHurtSameID stay, as in MixinMob's setTarget check.
                    if (mobModId.equals(targetModId) && teamManager.canHurtSameID(mobModId)) {
                        return;
                    }

                    // 如果在同一队伍，则取消攻击
                    if (teamManager.areModsInSameTeam(mobModId, targetModId)) {
                        // At RETURN, replacing the value is enough; no cancel is needed.
                        cir.setReturnValue(false);
                    }
                }
            }
        }
    }
}
