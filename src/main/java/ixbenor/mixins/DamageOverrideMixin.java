package ixbenor.mixins;

import ixbenor.managers.SkillManager;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class DamageOverrideMixin {

    /**
     * Runs before hurt applies anything and refuses the hit (result false) when the target is
     * fully adapted to this source.
     */
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void onHurtFinalCheck(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity target = (LivingEntity) (Object) this;
        SkillManager skillManager = SkillManager.getInstance();
        
        // 检查是否完全适应该伤害
        if (skillManager.isFullyAdaptedToDamage(target, source)) {
            // 完全适应该伤害，抵消伤害
            cir.setReturnValue(false);
            cir.cancel();
        }
    }
}
