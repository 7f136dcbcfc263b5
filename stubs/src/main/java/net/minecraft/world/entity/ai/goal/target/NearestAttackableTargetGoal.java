package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Stand-in for Minecraft's NearestAttackableTargetGoal, written for this mod: finds the nearest
 * living entity of the target class within 16 blocks and makes it the mob's target.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private static final double RANGE = 16.0;
    protected final Class<T> targetType;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType) {
        super(mob);
        this.targetType = targetType;
    }

    /** canUse: whether a target was found. */
    @Override
    public boolean m_8036_() {
        target = null;
        double best = Double.MAX_VALUE;
        AABB area = AABB.m_165882_(mob.m_20182_(), RANGE * 2, RANGE * 2, RANGE * 2);
        for (T candidate : mob.m_9236_().m_45976_(targetType, area)) {
            if (candidate == mob || !candidate.m_6084_()) {
                continue;
            }
            if (candidate instanceof Player player && (player.m_150110_().f_35937_ || player.m_5833_())) {
                continue;
            }
            double distance = mob.m_20182_().distanceTo(candidate.m_20182_());
            if (distance < best) {
                best = distance;
                target = candidate;
            }
        }
        return target != null;
    }

    @Override
    public void start() {
        mob.m_6710_(target);
    }
}
