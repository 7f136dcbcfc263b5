package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Mob, written for this mod: a target chosen by its
 * NearestAttackableTargetGoal and a melee attack every 20 ticks within reach.
 */
public class Mob extends LivingEntity {
    private static final double REACH = 2.0;
    private final NearestAttackableTargetGoal<LivingEntity> targetGoal;
    private LivingEntity target;
    private int attackCooldown;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.targetGoal = new NearestAttackableTargetGoal<>(this, LivingEntity.class);
    }

    /** getTarget */
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /** doHurtTarget: a mob attack with the type's attack damage. */
    public boolean m_7327_(Entity target) {
        return target instanceof LivingEntity living
                && living.m_6469_(m_9236_().m_269111_().mobAttack(this), m_6095_().getAttackDamage());
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        if (target == null || !target.m_6084_()) {
            if (targetGoal.m_8036_()) {
                targetGoal.start();
            }
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (target != null && target.m_6084_() && attackCooldown == 0
                && m_20182_().distanceTo(target.m_20182_()) <= REACH && m_6095_().getAttackDamage() > 0) {
            attackCooldown = 20;
            m_7327_(target);
        }
    }
}
