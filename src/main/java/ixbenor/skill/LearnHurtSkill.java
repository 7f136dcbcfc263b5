/*
 * Reduces damage for entities for which TeamManager reports the LEARN_HURT type for their mod id.
 * Damage is scaled down by how many earlier hits of the same damage-type string cost them health.
 * Counts live in a compound in the entity's persistent data. Each hit that costs health adds one,
 * up to the configured maximum, and updates the entity's tint. At the maximum, that damage type
 * does nothing.
 */
package ixbenor.skill;

import ixbenor.config.SuperCreatureConfig;
import ixbenor.managers.TeamManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * 学习受伤技能 - 实体会逐渐适应特定伤害类型
 */
public class LearnHurtSkill extends AbstractSkill {
    
    private static final String SKILL_ID = "learn_hurt";
    private static final String NBT_KEY_ADAPTATIONS = "LearnHurt_Adaptations";
    private static final String NBT_KEY_ADAPTATION_COUNTS = "LearnHurt_AdaptationCounts";
    
    @Override
    public String getSkillId() {
        return SKILL_ID;
    }
    
    @Override
    public boolean shouldApply(LivingEntity entity) {
        // 检查实体是否具有学习受伤天赋
        if (!TeamManager.isSuperCreatureEnabled()) return false;
        
        TeamManager manager = TeamManager.getInstance();
        String modId = manager.getEntityModId(entity);
        return manager.hasSuperCreatureType(modId, TeamManager.SuperCreatureType.LEARN_HURT);
    }
    
    @Override
    public float processDamage(LivingEntity target, String damageType, float originalDamage,
                             float originalHealth, float newHealth, boolean isSetHealthReduction) {
        // 获取适应计数数据
        CompoundTag adaptationCounts = getAdaptationCounts(target);
        // A missing key reads as 0, so a new damage type starts with no reduction.
        int currentAdaptations = adaptationCounts.m_128451_(damageType);
        int maxAdaptations = SuperCreatureConfig.getLearnHurtMaxAdaptations();
        double reductionRate = SuperCreatureConfig.getLearnHurtDamageReductionRate();
        
        // 检查是否完全适应并屏蔽伤害
        if (currentAdaptations >= maxAdaptations) {
            // Returns before counting, so the count never goes past the maximum.
            return 0.0F; // 完全屏蔽伤害
        }
        
        // 计算适应性减免
        float adaptedDamage = calculateAdaptedDamage(originalDamage, currentAdaptations, reductionRate, maxAdaptations);
        
        // 检查是否应该适应该伤害类型
        boolean shouldAdapt = checkShouldAdapt(originalDamage, originalHealth, newHealth, isSetHealthReduction);
        // The reduction above used the count from before this hit, and the count rises only
        // afterwards, so the first hit of a type lands in full.
        if (shouldAdapt && currentAdaptations < maxAdaptations) {
            // 更新适应计数
            int newAdaptationCount = currentAdaptations + 1;
            adaptationCounts.m_128405_(damageType, newAdaptationCount);
            saveAdaptationCounts(target, adaptationCounts);
            
            // 更新实体颜色显示
            AdaptationColorManager.getInstance().updateEntityColor(target, damageType, newAdaptationCount, maxAdaptations);
        }
        
        return adaptedDamage;
    }
    
    /**
     * Reduction is linear in the count: damage × (1 − count × rate). With rate 0.1 and count 3,
     * damage 20 becomes 14. Above 50 raw damage, another 30% is taken off, so 60 becomes 60 × 0.7
     * × 0.7 = 29.4. When count × rate exceeds 1, the result clamps to 0.
     */
    private float calculateAdaptedDamage(float originalDamage, int currentAdaptations,
                                   double reductionRate, int maxAdaptations) {
        // 计算最终伤害
        float adaptedDamage = originalDamage * (1.0f - (float)(currentAdaptations * reductionRate));
        
        // 高伤害特殊处理
        if (originalDamage > 50.0f) {
            // 对于高伤害，给予额外的减免保护
            float extraReduction = 0.3f; // 额外30%减免
            adaptedDamage = adaptedDamage * (1.0f - extraReduction);
        }
        
        // 确保伤害不会变为负数
        return Math.max(0.0f, adaptedDamage);
    }
    
    /**
     * 检查是否应该适应该伤害类型
     */
    private boolean checkShouldAdapt(float originalDamage, float originalHealth, float newHealth, boolean isSetHealthReduction) {
        // For set-health reductions, the measure is the actual health drop; otherwise it is the
        // raw damage. Only a positive value counts, so zero-damage hits add nothing.
        if (isSetHealthReduction) {
            // 使用setHealth扣除的血量
            float healthReduction = originalHealth - newHealth;
            if (healthReduction > 0) {
                return true;
            }
        } else if (originalDamage > 0) {
            // 有实际伤害造成
            return true;
        }
        return false;
    }
    
    private CompoundTag getAdaptationData(LivingEntity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        // Replaces a missing or non-compound entry (tag type 10) with an empty compound, so the
        // returned tag is always writable and stored in persistent data.
        if (!persistentData.m_128425_(NBT_KEY_ADAPTATIONS, 10)) {
            persistentData.m_128365_(NBT_KEY_ADAPTATIONS, new CompoundTag());
        }
        return persistentData.m_128469_(NBT_KEY_ADAPTATIONS);
    }
    
    private CompoundTag getAdaptationCounts(LivingEntity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        if (!persistentData.m_128425_(NBT_KEY_ADAPTATION_COUNTS, 10)) {
            persistentData.m_128365_(NBT_KEY_ADAPTATION_COUNTS, new CompoundTag());
        }
        return persistentData.m_128469_(NBT_KEY_ADAPTATION_COUNTS);
    }
    
    private void saveAdaptationCounts(LivingEntity entity, CompoundTag adaptationCounts) {
        entity.getPersistentData().m_128365_(NBT_KEY_ADAPTATION_COUNTS, adaptationCounts);
    }
    
    /**
     * 保存技能数据到NBT
     */
    @Override
    public void saveData(LivingEntity entity, CompoundTag nbt) {
        // 保存适应数据
        CompoundTag adaptations = getAdaptationData(entity);
        // Both getters create empty compounds when absent, so saving also adds them to persistent
        // data, and the output always carries both keys.
        CompoundTag adaptationCounts = getAdaptationCounts(entity);
        
        // 将两种数据写入到传入的NBT中
        nbt.m_128365_(NBT_KEY_ADAPTATIONS, adaptations);
        nbt.m_128365_(NBT_KEY_ADAPTATION_COUNTS, adaptationCounts);
    }
    
    /**
     * 从NBT加载技能数据
     */
    @Override
    public void loadData(LivingEntity entity, CompoundTag nbt) {
        // 加载适应数据
        if (nbt.m_128425_(NBT_KEY_ADAPTATIONS, 10)) {
            // Only keys present as compounds are copied in. An absent key leaves the current
            // persistent data as it is rather than clearing it.
            entity.getPersistentData().m_128365_(NBT_KEY_ADAPTATIONS, nbt.m_128469_(NBT_KEY_ADAPTATIONS));
        }
        
        if (nbt.m_128425_(NBT_KEY_ADAPTATION_COUNTS, 10)) {
            entity.getPersistentData().m_128365_(NBT_KEY_ADAPTATION_COUNTS, nbt.m_128469_(NBT_KEY_ADAPTATION_COUNTS));
        }
    }
    
    /**
     * 重置特定伤害类型的适应状态
     */
    public void resetAdaptation(LivingEntity entity, String damageType) {
        // After the key is removed, the count reads as 0 again, and passing 0 to the colour
        // manager drops the tint.
        CompoundTag adaptationCounts = getAdaptationCounts(entity);
        adaptationCounts.m_128473_(damageType);
        saveAdaptationCounts(entity, adaptationCounts);
        AdaptationColorManager.getInstance().updateEntityColor(entity, damageType, 0, SuperCreatureConfig.getLearnHurtMaxAdaptations());
    }
    
    /**
     * 获取特定伤害类型的适应计数
     */
    public int getAdaptationCount(LivingEntity entity, String damageType) {
        CompoundTag adaptationCounts = getAdaptationCounts(entity);
        return adaptationCounts.m_128451_(damageType);
    }
}
