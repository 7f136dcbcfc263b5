/*
 * On each attack event whose causing entity is living, checks whether that attacker belongs to the
 * spore mod and has the TRUE_HURT super-creature ability. If so, it calls TrueHurt on the target
 * with a fixed 2.0. The event itself is neither changed nor canceled.
 */
package ixbenor.events;

import ixbenor.abilities.TrueHurt;
import ixbenor.managers.TeamManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CombatEventHandler {

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // 获取攻击者（造成伤害的实体）
        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            LivingEntity target = event.getEntity();

            // 检查攻击者是否是来自spore模组的实体
            if (isSporeModWithTrueHurt(attacker)) {
                // 应用真伤效果，这里设置为2点伤害，可以根据需要调整
                TrueHurt.TrueHurt(target, 2.0f);
            }
        }
    }

    private static boolean isSporeModWithTrueHurt(LivingEntity entity) {
        TeamManager manager = TeamManager.getInstance();
        // Both tests must pass: the mod ID limits this to spore, and the ability is then checked
        // for this specific entity.
        String modId = manager.getEntityModId(entity);
        // 检查是否属于spore模组并具有真伤能力
        return "spore".equals(modId) && 
               TeamManager.hasSuperCreatureAbility(entity, TeamManager.SuperCreatureType.TRUE_HURT);
    }
}
