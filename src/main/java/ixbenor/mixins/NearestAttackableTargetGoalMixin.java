/*
 * Vetoes a target that NearestAttackableTargetGoal.canUse has just accepted when the goal's mob
 * and the chosen candidate come from mods on the same team, so the goal does not start against it.
 * The mob and candidate are read by reflection from private fields after canUse returns. False
 * results, failed lookups and null fields all leave the result as computed.
 */
package ixbenor.mixins;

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

@Mixin(NearestAttackableTargetGoal.class)
public class NearestAttackableTargetGoalMixin<T extends LivingEntity> {

    /**
     * 目标选择成功后检查双方是否在同一队伍中
     */
    @Inject(method = "canUse", at = @At("RETURN"), cancellable = true)
    private void onCanUseReturn(CallbackInfoReturnable<Boolean> cir) {
        // A false result needs no veto, so the reflective lookups are skipped.
        if (!cir.getReturnValue()) {
            return;
        }
        
        NearestAttackableTargetGoal<?> goal = (NearestAttackableTargetGoal<?>) (Object) this;
        
        Mob mob = null;
        LivingEntity target = null;
        try {
            // The mob is found by field name on TargetGoal, which declares it, and the candidate
            // on the goal itself; if a lookup fails, canUse keeps its true result.
            Field mobField = TargetGoal.class.getDeclaredField("mob");
            mobField.setAccessible(true);
            mob = (Mob) mobField.get(goal);
            // The target field on NearestAttackableTargetGoal holds the candidate that canUse
            // selected.
            Field targetField = NearestAttackableTargetGoal.class.getDeclaredField("target");
            targetField.setAccessible(true);
            target = (LivingEntity) targetField.get(goal);
        } catch (Exception e) {
            return;
        }
        
        if (mob != null) {
            if (target != null) {
                TeamManager teamManager = TeamManager.getInstance();
                String mobModId = teamManager.getEntityModId(mob);
                String targetModId = teamManager.getEntityModId(target);
                // Same-mod candidates allowed by canHurtSameID stay, as in MobMixin's setTarget check.
                if (mobModId.equals(targetModId) && teamManager.canHurtSameID(mobModId)) {
                    return;
                }
                
                if (teamManager.areModsInSameTeam(mobModId, targetModId)) {
                    // Only the returned value changes; the candidate stays stored in the goal's
                    // target field.
                    cir.setReturnValue(false);
                }
            }
        }
    }
}
