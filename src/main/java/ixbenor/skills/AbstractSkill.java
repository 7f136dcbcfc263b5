package ixbenor.skills;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * 超级生物技能抽象基类
 * 所有超级生物技能都应继承此类并实现相应的方法
 */
public abstract class AbstractSkill {
    
    /**
     * 获取技能ID
     * 
     * @return 技能ID字符串
     */
    public abstract String getSkillId();
    
    /**
     * 检查生物是否应该应用此技能
     * 
     * @param entity 目标实体
     * @return 如果应该应用技能返回true，否则返回false
     */
    public abstract boolean shouldApply(LivingEntity entity);
    
    /**
     * 在伤害处理时应用技能效果
     * 
     * @param entity 目标实体
     * @param damageSource 伤害来源标识
     * @param originalDamage 原始伤害值
     * @param originalHealth 原始血量
     * @param newHealth 新血量
     * @param isSetHealthReduction 是否是通过setHealth减少血量
     * @return 处理后的伤害值
     */
    public abstract float processDamage(LivingEntity entity, String damageSource, 
                                      float originalDamage, float originalHealth, 
                                      float newHealth, boolean isSetHealthReduction);
    
    /**
     * 保存技能相关数据到实体
     * 
     * @param entity 目标实体
     * @param nbt NBT复合标签
     */
    public void saveData(LivingEntity entity, CompoundTag nbt) {
        // 默认实现为空，子类可根据需要重写
    }
    
    /**
     * 从实体加载技能相关数据
     * 
     * @param entity 目标实体
     * @param nbt NBT复合标签
     */
    public void loadData(LivingEntity entity, CompoundTag nbt) {
        // 默认实现为空，子类可根据需要重写
    }
}
