/*
 * Holds the damage skills in a singleton and runs them over each hit; only LearnHurtSkill is
 * registered at construction. handleDamage returns 0 at once when the learn-hurt count for the
 * damage type has reached the maximum. Otherwise it passes the amount through each applicable
 * skill, stopping once it reaches 0. Damage types are strings built from the attacker: a player's
 * weapon item id, bare hand, a mob's entity type id, or the damage type name when there is no
 * living attacker.
 */
package ixbenor.skill;

import ixbenor.config.SuperCreatureConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 技能管理器 - 负责管理所有技能系统
 */
public class SkillManager {
    
    // 单例实例
    private static final SkillManager INSTANCE = new SkillManager();
    
    // 注册的技能列表
    private final Map<String, AbstractSkill> registeredSkills = new HashMap<>();
    
    /**
     * 获取技能管理器实例
     */
    public static SkillManager getInstance() {
        return INSTANCE;
    }
    
    private SkillManager() {
        // 初始化技能
        registerSkills();
    }
    
    /**
     * 注册所有技能
     */
    private void registerSkills() {
        // 注册学习受伤技能
        registerSkill(new LearnHurtSkill());
    }
    
    /**
     * 注册新技能
     */
    private void registerSkill(AbstractSkill skill) {
        // Keyed by id, so a second skill with the same id replaces the first.
        registeredSkills.put(skill.getSkillId(), skill);
    }
    
    /**
     * 处理伤害结果，应用所有相关技能
     */
    public float handleDamage(LivingEntity target, String damageType, float originalDamage, 
                            float originalHealth, float newHealth, boolean isSetHealthReduction) {
        
        // 提前检查：如果实体已完全适应该伤害类型，直接返回0
        if (isFullyAdaptedToDamage(target, damageType)) {
            return 0.0f;
        }
        
        float modifiedDamage = originalDamage;
        
        // 应用所有适用的技能
        for (AbstractSkill skill : registeredSkills.values()) {
            // Each skill receives the previous skill's result as its damage. The order comes from
            // the HashMap, not from registration order.
            if (skill.shouldApply(target)) {
                modifiedDamage = skill.processDamage(target, damageType, modifiedDamage, 
                                                   originalHealth, newHealth, isSetHealthReduction);
                
                // 如果伤害被完全屏蔽，提前返回
                if (modifiedDamage <= 0.0f) {
                    break;
                }
            }
        }
        
        return modifiedDamage;
    }
    
    /**
     * 检查实体是否完全适应了特定伤害类型
     */
    public boolean isFullyAdaptedToDamage(LivingEntity entity, String damageType) {
        // 检查LearnHurt技能的适应状态
        CompoundTag adaptationCounts = entity.getPersistentData().m_128469_("LearnHurt_AdaptationCounts");
        // Reads the key LearnHurtSkill uses for its counts. An entity without it yields an empty
        // compound, so it reports false.
        if (adaptationCounts.m_128441_(damageType)) {
            int currentAdaptations = adaptationCounts.m_128451_(damageType);
            int maxAdaptations = SuperCreatureConfig.getLearnHurtMaxAdaptations();
            return currentAdaptations >= maxAdaptations;
        }
        return false;
    }
    
    
    /**
     * 保存所有技能数据
     */
    public void saveSkillData(LivingEntity entity, CompoundTag nbt) {
        for (AbstractSkill skill : registeredSkills.values()) {
            skill.saveData(entity, nbt);
        }
    }
    
    /**
     * 加载所有技能数据
     */
    public void loadSkillData(LivingEntity entity, CompoundTag nbt) {
        for (AbstractSkill skill : registeredSkills.values()) {
            skill.loadData(entity, nbt);
        }
    }
    
    //======受伤适应相关方法======
    
    /**
     * 获取伤害源的唯一标识符
     * 对于玩家攻击，使用手持物品ID；对于实体攻击，使用实体类型ID
     */
    public static String getDamageSourceIdentifier(LivingEntity entity, ItemStack itemStack, String damageType) {
        // A player with a non-empty weapon gives "player_weapon:" plus the item's registry id, and
        // a player with an empty main hand gives "player_hand". Other living entities give
        // "entity:" plus their type id, and a null entity gives "damage_type:" plus the passed
        // type name.
        if (entity != null) {
            if (entity instanceof Player player) {
                // A non-empty passed stack takes priority over the player's main hand.
                ItemStack weapon = (itemStack != null && !itemStack.m_41619_()) ? itemStack : player.m_21205_();
                if (!weapon.m_41619_()) {
                    ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(weapon.m_41720_());
                    return "player_weapon:" + (itemId != null ? itemId.toString() : "unknown");
                } else {
                    return "player_hand";
                }
            } else {
                // 使用Forge的注册表系统获取实体ID
                ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
                return "entity:" + (entityId != null ? entityId.toString() : "unknown");
            }
        } else {
            return "damage_type:" + damageType;
        }
    }
    
    /**
     * A living source entity is the attacker. For a projectile, its owner is the attacker if that
     * owner is living. Any other case leaves the attacker null, which selects the "damage_type:"
     * form built from the source's type name. Only a player attacker passes a weapon.
     */
    public boolean isFullyAdaptedToDamage(LivingEntity entity, DamageSource source) {
        Entity attackerEntity = source.m_7640_();
        LivingEntity attacker = null;
        
        if (attackerEntity instanceof LivingEntity livingAttacker) {
            attacker = livingAttacker;
        } else if (attackerEntity instanceof Projectile projectile) {
            if (projectile.m_19749_() instanceof LivingEntity owner) {
                attacker = owner;
            }
        }
        
        ItemStack weapon = null;
        if (attacker instanceof Player) {
            weapon = attacker.m_21205_();
        }
        
        String damageSourceIdentifier = getDamageSourceIdentifier(attacker, weapon, source.m_19385_());
        return isFullyAdaptedToDamage(entity, damageSourceIdentifier);
    }
}
