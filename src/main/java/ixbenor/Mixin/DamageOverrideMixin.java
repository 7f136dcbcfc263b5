/*
 * Rewrites the result of LivingEntity.hurt to false once SkillManager reports the target as fully
 * adapted to the damage source.
 */
package ixbenor.Mixin;

import ixbenor.skill.SkillManager;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 伤害覆盖Mixin
 * 作为最后的防护，对已完全适应的伤害返回false
 */
@Mixin(LivingEntity.class)
public class DamageOverrideMixin {
    
    /**
     * This runs at RETURN, after hurt's body has finished, so any health change made inside hurt
     * stays and only the caller sees false. Calls that already returned false are left alone.
     */
    @Inject(method = "hurt", at = @At("RETURN"), cancellable = true)
    private void onHurtFinalCheck(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity target = (LivingEntity) (Object) this;
        
        // 如果原方法返回true（表示造成了伤害），检查是否应该取消
        if (cir.getReturnValue()) {
            SkillManager skillManager = SkillManager.getInstance();
            
            // 如果目标已完全适应此伤害，强制返回false
            if (skillManager.isFullyAdaptedToDamage(target, source)) {
                cir.setReturnValue(false);
                cir.cancel();
            }
        }
    }
}
