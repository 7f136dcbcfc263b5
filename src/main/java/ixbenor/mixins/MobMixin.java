/*
 * Keeps mobs from targeting allies or entities of mods on the same team, and adds true damage to
 * attacks by mobs of TRUE_HURT mods. A cancelled setTarget leaves the mob's previous target in
 * place.
 */
package ixbenor.mixins;

import ixbenor.abilities.TrueHurt;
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
public class MobMixin {
    
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    public void onSetTarget(LivingEntity target, CallbackInfo ci) {
        Mob mob = (Mob)(Object)this;
        // A null target is never blocked, so the original method always runs for it.
        if(target==null||mob==null){
            return;
        }
		TeamManager teamManager = TeamManager.getInstance();
        if(mob.m_7307_(target)){
              ci.cancel();
              return;
        }
        String mobModId = teamManager.getEntityModId(mob);
        String targetModId = teamManager.getEntityModId(target);
        // Same-mod targets allowed by canHurtSameID pass, but only after the m_7307_ check, so
        // targets that check blocks stay blocked.
        if (mobModId.equals(targetModId) && teamManager.canHurtSameID(mobModId)) {
           return ;
        }
        if (teamManager.areModsInSameTeam(mobModId, targetModId)) {
            ci.cancel();
        }
    }
    
    // 在攻击伤害计算前处理真实伤害
    @Inject(method = "doHurtTarget", at = @At("HEAD"), cancellable = true)
    private void onDoHurtTarget(Entity target, CallbackInfoReturnable<Boolean> cir) {
        if (TeamManager.isSuperCreatureEnabled()) {
            TeamManager teamManager = TeamManager.getInstance();
            Mob attacker = (Mob)(Object)this;
            String modId = teamManager.getEntityModId(attacker);
            
            if (TeamManager.getInstance().hasSuperCreatureType(modId, TeamManager.SuperCreatureType.TRUE_HURT)) {
                if (target instanceof LivingEntity livingTarget) {
                    // TrueHurt runs with 1.0 before the normal attack, which still goes ahead
                    // because the callback is never cancelled. Non-living targets get no true
                    // damage.
                    TrueHurt.TrueHurt(livingTarget, 1.0f);
                }
            }
        }
    }
    
}
