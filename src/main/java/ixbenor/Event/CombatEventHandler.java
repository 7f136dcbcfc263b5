/*
 * Adds a fixed 2-point TrueHurt hit to the target whenever a living attacker from the "spore" mod
 * with the TRUE_HURT ability starts an attack. The attack event itself is never modified or
 * canceled, so the normal damage still follows.
 */
package ixbenor.Event;

import ixbenor.SuperCreature.TrueHurt;
import ixbenor.managers.TeamManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CombatEventHandler {

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }
        LivingEntity target = event.getEntity();

        // 检查攻击者是否为spore mod且拥有TRUE_HURT能力
        if (isSporeModWithTrueHurt(attacker)) {
            // 对目标造成真实伤害（固定2点）
            TrueHurt.TrueHurt(target, 2.0f);
        }
    }

    /**
     * 检查实体是否为拥有TRUE_HURT能力的spore mod
     * @param entity 要检查的实体
     * @return 是否为拥有TRUE_HURT的spore mod
     */
    private static boolean isSporeModWithTrueHurt(LivingEntity entity) {
        TeamManager manager = TeamManager.getInstance();
        String modId = manager.getEntityModId(entity);
        // Both conditions must hold. Unlike MixinMob.onDoHurtTarget, this path does not check
        // TeamManager.isSuperCreatureEnabled.
        return "spore".equals(modId) && TeamManager.hasSuperCreatureAbility(entity, TeamManager.SuperCreatureType.TRUE_HURT);
    }
}
