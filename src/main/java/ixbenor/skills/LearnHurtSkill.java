/*
 * Reduces incoming damage per damage-source string, and counts how often each source has hurt the
 * entity. processDamage reads that source's count from a compound tag kept in the entity's
 * persistent data. At the configured maximum it returns 0. Otherwise it returns the reduced amount
 * from calculateAdaptedDamage and, when checkShouldAdapt reports a real hit, stores count + 1 and
 * passes it to AdaptationColorManager. The reduction uses the count from before this hit. saveData
 * and loadData copy the same tag between the persistent data and a caller-supplied tag.
 */
package ixbenor.skills;

import ixbenor.config.SuperCreatureConfig;
import ixbenor.managers.AdaptationColorManager;
import ixbenor.managers.TeamManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * LearnHurt - 伤害适应技能
 * 
 * 运行时动态限制伤害的技能，通过重复受到相同来源的伤害来减少伤害，
 * 并更新实体的适应颜色
 */
public class LearnHurtSkill extends AbstractSkill {
    
    private static final String SKILL_ID = "learn_hurt";
    
    // 数据键
    private static final String NBT_KEY_ADAPTATION_COUNTS = "LearnHurt_AdaptationCounts";
    
    @Override
    public String getSkillId() {
        return SKILL_ID;
    }
    
    @Override
    public boolean shouldApply(LivingEntity entity) {
        // The global switch is checked first, so while super creatures are disabled no per-mod
        // lookup happens and the skill never applies.
        if (!TeamManager.isSuperCreatureEnabled()) {
            return false;
        }
        
        TeamManager manager = TeamManager.getInstance();
        String modId = manager.getEntityModId(entity);
        return manager.hasSuperCreatureType(modId, TeamManager.SuperCreatureType.LEARN_HURT);
    }
    
    @Override
    public float processDamage(LivingEntity target, String damageSource, 
                              float amount, float originalHealth, 
                              float newHealth, boolean isSetHealthReduction) {
        
        // 获取实体的伤害适应次数
        CompoundTag adaptationCounts = getAdaptationCounts(target);
        // Counts are keyed by the exact damageSource string, so two different strings for the same
        // kind of harm adapt separately.
        int currentAdaptations = adaptationCounts.m_128451_(damageSource);
        int maxAdaptations = SuperCreatureConfig.getLearnHurtMaxAdaptations();
        // Example with max 5 and rate 0.1: counts 0 to 4 give 100%, 90%, 80%, 70% and 60% of the
        // damage, and from the sixth hit of that source on, the result is 0.
        double reductionRate = SuperCreatureConfig.getLearnHurtDamageReductionRate();
        
        // 如果已经达到最大适应次数，直接免疫
        if (currentAdaptations >= maxAdaptations) {
            // This early return also skips counting and the colour update, so a capped source's
            // count stays at the maximum.
            return 0.0f; // 完全免疫这种伤害
        }
        
        // 计算减少后的伤害
        float adaptedDamage = calculateAdaptedDamage(amount, currentAdaptations, reductionRate, maxAdaptations);
        
        // 检查是否应该进行适应
        boolean shouldAdapt = checkShouldAdapt(amount, originalHealth, newHealth, isSetHealthReduction);
        
        // The second condition always holds here because of the early return above; only
        // checkShouldAdapt decides whether the count grows.
        if (shouldAdapt && currentAdaptations < maxAdaptations) {
            // 增加适应次数
            int newAdaptationCount = currentAdaptations + 1;
            // The stored count and the colour call both use count + 1, so from this path the
            // colour manager sees 1 to max; it sees 0 only from resetAdaptation.
            adaptationCounts.m_128405_(damageSource, newAdaptationCount);
            saveAdaptationCounts(target, adaptationCounts);
            
            // 更新实体颜色 - 使用AdaptationColorManager
            AdaptationColorManager.getInstance().updateEntityColor(
                target, damageSource, newAdaptationCount, maxAdaptations);
        }
        
        return adaptedDamage;
    }
    
    /**
     * 计算适应后的伤害值
     */
    private float calculateAdaptedDamage(float originalAmount, int currentAdaptations, 
                                       double reductionRate, int maxAdaptations) {
        // 线性递减：每次适应减少固定比例的伤害
        float adaptedDamage = originalAmount * (1.0f - (float)(currentAdaptations * reductionRate));
        
        // 对超过50点的高额伤害额外减免30%
        if (originalAmount > 50.0f) {
            // The extra cut is applied after the linear step: 100 damage with 2 adaptations at
            // rate 0.1 gives 100 × 0.8 = 80, then 80 × 0.7 = 56. Exactly 50 damage gets no extra
            // cut.
            float extraReduction = 0.3f;
            adaptedDamage *= (1.0f - extraReduction);
        }
        
        // 确保伤害不为负数
        // Once count × rate reaches 1, e.g. 4 adaptations at rate 0.25, the result is 0 even
        // before the cap.
        return Math.max(0.0f, adaptedDamage);
    }
    
    /**
     * 检查是否应该进行适应
     */
    private boolean checkShouldAdapt(float amount, float originalHealth, 
                                   float newHealth, boolean isSetHealthReduction) {
        // 如果通过setHealth减少，只在血量确实减少时进行适应
        if (isSetHealthReduction) {
            // 检查血量是否确实减少了（受到伤害）
            float healthReduction = originalHealth - newHealth;
            // For a setHealth reduction the damage amount is ignored and only the health drop
            // matters; 20 → 20, or a heal, gives no adaptation.
            if (healthReduction > 0) {
                return true; // 血量减少，表示受到伤害，进行适应
            }
        } else {
            if (amount > 0) {
                return true; // 受到伤害，进行适应
            }
        }
        
        return false; // 其他情况不进行适应
    }
    
    /**
     * 获取实体的适应次数
     */
    private CompoundTag getAdaptationCounts(LivingEntity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        
        // When this check fails, an empty tag is stored first, so the lookup below has a tag to
        // return even for an entity that was never hit.
        if (!persistentData.m_128425_(NBT_KEY_ADAPTATION_COUNTS, 10)) {
            persistentData.m_128365_(NBT_KEY_ADAPTATION_COUNTS, new CompoundTag());
        }
        
        return persistentData.m_128469_(NBT_KEY_ADAPTATION_COUNTS);
    }
    
    /**
     * 保存适应次数
     */
    private void saveAdaptationCounts(LivingEntity entity, CompoundTag adaptationCounts) {
        entity.getPersistentData().m_128365_(NBT_KEY_ADAPTATION_COUNTS, adaptationCounts);
    }
    
    @Override
    public void saveData(LivingEntity entity, CompoundTag nbt) {
        // Because it goes through getAdaptationCounts, saving also creates the empty tag in
        // persistent data for an entity that was never hit.
        CompoundTag adaptationCounts = getAdaptationCounts(entity);
        nbt.m_128365_(NBT_KEY_ADAPTATION_COUNTS, adaptationCounts);
    }
    
    @Override
    public void loadData(LivingEntity entity, CompoundTag nbt) {
        // Without a matching entry in nbt the persistent data is left unchanged, so loading never
        // clears counts that are already there.
        if (nbt.m_128425_(NBT_KEY_ADAPTATION_COUNTS, 10)) {
            entity.getPersistentData().m_128365_(NBT_KEY_ADAPTATION_COUNTS, 
                    nbt.m_128469_(NBT_KEY_ADAPTATION_COUNTS));
        }
    }
    
    /**
     * 重置特定伤害类型的适应次数
     * 
     * @param entity 目标实体
     * @param damageSource 伤害来源标识
     */
    public void resetAdaptation(LivingEntity entity, String damageSource) {
        CompoundTag adaptationCounts = getAdaptationCounts(entity);
        adaptationCounts.m_128473_(damageSource);
        saveAdaptationCounts(entity, adaptationCounts);
        AdaptationColorManager.getInstance().updateEntityColor(entity, damageSource, 0, SuperCreatureConfig.getLearnHurtMaxAdaptations());
    }
    
    /**
     * 获取特定伤害类型的适应次数
     * 
     * @param entity 目标实体
     * @param damageSource 伤害来源标识
     * @return 适应次数
     */
    public int getAdaptationCount(LivingEntity entity, String damageSource) {
        // Reading also goes through getAdaptationCounts, so it can add the empty tag to the
        // entity's persistent data.
        CompoundTag adaptationCounts = getAdaptationCounts(entity);
        return adaptationCounts.m_128451_(damageSource);
    }
}
