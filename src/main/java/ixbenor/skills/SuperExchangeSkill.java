/*
 * Replaces a creature killed by a creature with the SUPER_EXCHANGE ability with a new entity,
 * spawned at the same spot. onLivingDeath filters the event and hands off to performSuperExchange.
 * That method takes the killed entity's registry name, path and max health plus the killer's
 * namespace, and asks findReplacementWithPriority for a type. Five lookups are tried in a fixed
 * order and the first non-null result wins: exact name mapping, keyword mapping, category match
 * over the registry, weighted random pick from a health tier, then a per-mod default. Only
 * spawnReplacementEntity changes the world, and getDebugInfo runs each lookup on its own and then
 * the full chain.
 */
package ixbenor.skills;

import ixbenor.config.SuperExchangeConfig;
import ixbenor.managers.TeamManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Super Exchange - 超级转换系统
 * 
 * 当实体被拥有该能力的生物击杀时，在原位置生成击杀者所属模组中的替换实体
 * 支持按血量范围进行智能转换和权重随机选择
 */
public class SuperExchangeSkill {
    
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * One shared instance with a private constructor; it holds no per-kill state, so the event
     * handler and other callers can share it.
     */
    private static final SuperExchangeSkill INSTANCE = new SuperExchangeSkill();
    /**
     * One Random serves every weighted pick, so tier choices are not reproducible from kill to
     * kill.
     */
    private static final Random RANDOM = new Random();
    
    public static SuperExchangeSkill getInstance() {
        return INSTANCE;
    }
    
    private SuperExchangeSkill() {
    }
    
    /**
     * 事件监听方法，用于处理生物死亡事件
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getSource() == null) {
            return;
        }
        
        // 检查是否存在击杀者
        if (event.getSource().m_7639_() == null) {
            return;
        }
        
        // The killed entity's type plays no part in whether a conversion happens; it only steers
        // which replacement is chosen.
        LivingEntity killed = event.getEntity();
        Entity killer = event.getSource().m_7639_();
        
        // 检查击杀者是否有 SuperExchange 能力
        if (killer instanceof LivingEntity livingKiller && 
            TeamManager.hasSuperCreatureAbility(livingKiller, TeamManager.SuperCreatureType.SUPER_EXCHANGE)) {
            
            // Only a living killer whose ability check passes triggers a conversion. The killed
            // entity's own skills play no part.
            // 执行 SuperExchange 转换
            performSuperExchange(killed, livingKiller);
        }
    }
    
    /**
     * 执行 SuperExchange 转换逻辑
     * 
     * @param killed 被击杀的实体
     * @param killer 击杀者
     */
    private void performSuperExchange(LivingEntity killed, LivingEntity killer) {
        // Any exception thrown by the lookups or the spawn is logged in the catch below rather
        // than leaving the death event handler.
        try {
            // 获取原实体的注册名
            String killedRegistryName = ForgeRegistries.ENTITY_TYPES.getKey(killed.m_6095_()).toString();
            // The path is the text after the first colon, e.g. "minecraft:zombie" gives "zombie";
            // keyword and category rules match the path, exact rules match the full name.
            String killedPath = getEntityPath(killedRegistryName);
            // Max health, not remaining health, drives the tier match, so the same type of mob
            // maps the same way however it died.
            float killedMaxHealth = killed.m_21233_();
            
            // 直接从击杀者获取目标模组信息
            String killerModId = getModIdFromEntity(killer);
            // The killer's namespace chooses the config section. Only the category step limits
            // results to that namespace; the other steps accept whatever ids the config lists.
            if (killerModId == null || killerModId.isEmpty()) {
                LOGGER.debug("无法获取击杀者的模组ID");
                return;
            }
            
            // 1. 查找适合的替换实体，按优先级顺序
            EntityType<?> replacementEntity = findReplacementWithPriority(
                killedRegistryName, killedPath, killedMaxHealth, killerModId);
            
            // 2. 执行替换
            if (replacementEntity != null) {
                // Success is logged once the spawn call returns, even though the spawn itself can
                // skip creating an entity.
                spawnReplacementEntity(killed, replacementEntity);
                LOGGER.debug("SuperExchange 转换成功: {} (血量: {}) -> {}", 
                           killedRegistryName, killedMaxHealth, ForgeRegistries.ENTITY_TYPES.getKey(replacementEntity));
            } else {
                LOGGER.debug("在模组 {} 中未找到适合的替换实体，原实体: {} (血量: {})", 
                           killerModId, killedRegistryName, killedMaxHealth);
            }
            
        } catch (Exception e) {
            LOGGER.error("执行 SuperExchange 转换时发生错误", e);
        }
    }
    
    /**
     * 按优先级查找替换实体
     * 
     * @param killedRegistryName 被击杀实体的注册名
     * @param killedPath 被击杀实体的路径部分
     * @param killedMaxHealth 被击杀实体的最大血量
     * @param targetModId 目标模组ID
     * @return 替换实体类型，如果未找到则返回null
     */
    private EntityType<?> findReplacementWithPriority(String killedRegistryName, String killedPath, 
                                                    float killedMaxHealth, String targetModId) {
        
        // 1. 优先使用专属转换（entity-specific）
        EntityType<?> replacement = findSpecificConversion(killedRegistryName, targetModId);
        // Each step returns as soon as it finds a type, so a later step is reached only when every
        // earlier one gave null; e.g. a keyword rule hides any health tier for that mob.
        if (replacement != null) {
            LOGGER.debug("使用专属转换: {} -> {}", killedRegistryName, 
                       ForgeRegistries.ENTITY_TYPES.getKey(replacement));
            return replacement;
        }
        
        // 2. 其次使用关键字粗转换（coarse conversion）
        replacement = findCoarseConversion(killedPath, targetModId);
        if (replacement != null) {
            LOGGER.debug("使用粗转换: {} -> {}", killedPath, 
                       ForgeRegistries.ENTITY_TYPES.getKey(replacement));
            return replacement;
        }
        
        // 3. 再次使用默认转换（基于实体类别）
        replacement = findDefaultConversion(killedPath, targetModId);
        if (replacement != null) {
            LOGGER.debug("使用默认转换: {} -> {}", killedPath, 
                       ForgeRegistries.ENTITY_TYPES.getKey(replacement));
            return replacement;
        }
        
        // 4. 根据血量范围进行转换
        replacement = findHealthBasedConversion(killedMaxHealth, targetModId);
        if (replacement != null) {
            LOGGER.debug("使用血量转换: 血量 {} -> {}", killedMaxHealth, 
                       ForgeRegistries.ENTITY_TYPES.getKey(replacement));
            return replacement;
        }
        
        // 5. 最后使用默认实体
        replacement = findDefaultEntity(targetModId);
        if (replacement != null) {
            LOGGER.debug("使用默认实体: {}", 
                       ForgeRegistries.ENTITY_TYPES.getKey(replacement));
            return replacement;
        }
        
        return null;
    }
    
    /**
     * 查找专属转换（entity-specific）
     */
    private EntityType<?> findSpecificConversion(String killedRegistryName, String targetModId) {
        // Each lookup fetches the config again, so results follow the latest reload without any
        // caching here.
        SuperExchangeConfig.ModSpecificConfig modConfig = SuperExchangeConfig.getInstance()
            .getModSpecificConfig(targetModId);
        
        // An exact, whole-name match with no keyword or namespace handling; unlike the keyword
        // step, nothing is logged when the target id resolves to nothing.
        if (modConfig != null && modConfig.specificConversions.containsKey(killedRegistryName)) {
            String targetEntity = modConfig.specificConversions.get(killedRegistryName);
            return ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(targetEntity));
        }
        
        return null;
    }
    
    /**
     * 查找关键字粗转换（coarse conversion）
     */
    private EntityType<?> findCoarseConversion(String killedPath, String targetModId) {
        SuperExchangeConfig.ModSpecificConfig modConfig = SuperExchangeConfig.getInstance()
            .getModSpecificConfig(targetModId);
        
        if (modConfig != null && modConfig.coarseConversions != null) {
            // 遍历所有关键字转换规则
            for (Map.Entry<String, String> entry : modConfig.coarseConversions.entrySet()) {
                String sourceKeyword = entry.getKey();
                // Substring match on the path: keyword "zombie" also matches "zombie_villager".
                // When several keywords match, the map's iteration order decides which rule wins.
                if (killedPath.contains(sourceKeyword)) {
                    String targetEntity = entry.getValue();
                    EntityType<?> entity = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(targetEntity));
                    if (entity != null) {
                        return entity;
                    }
                    // A rule whose target is not in the registry is logged and skipped, and the
                    // loop moves on to later rules.
                    LOGGER.warn("粗转换配置的实体不存在: {}", targetEntity);
                }
            }
        }
        
        return null;
    }
    
    /**
     * 查找默认转换（基于实体类别）
     */
    private EntityType<?> findDefaultConversion(String killedPath, String targetModId) {
        SuperExchangeConfig.GlobalConfig globalConfig = SuperExchangeConfig.getInstance().getConfig();
        
        // A global switch: when it is off, this step is skipped for every mod.
        if (!globalConfig.defaultConversion.enabled) {
            return null;
        }
        
        // 遍历所有实体类别关键字
        for (String category : globalConfig.defaultConversion.entityCategories) {
            // Categories are tried in list order; a category that matches the path but has no
            // entity in the target mod falls through to the next category.
            if (killedPath.contains(category)) {
                // 查找该类别对应的目标实体
                EntityType<?> entity = findEntityByKeyword(targetModId, category);
                if (entity != null) {
                    return entity;
                }
            }
        }
        
        return null;
    }
    
    /**
     * 根据关键字查找实体
     */
    private EntityType<?> findEntityByKeyword(String targetModId, String keyword) {
        // Scans the whole entity registry on each call and keeps the types whose namespace is
        // targetModId and whose path contains the keyword.
        List<EntityType<?>> candidateEntities = new ArrayList<>();
        
        // 遍历所有注册的实体类型
        for (EntityType<?> entityType : ForgeRegistries.ENTITY_TYPES) {
            String entityRegistryName = ForgeRegistries.ENTITY_TYPES.getKey(entityType).toString();
            
            // 检查是否是目标模组的实体
            if (entityRegistryName.startsWith(targetModId + ":")) {
                String entityPath = getEntityPath(entityRegistryName);
                
                // 检查实体路径是否包含关键字
                if (entityPath.contains(keyword)) {
                    candidateEntities.add(entityType);
                }
            }
        }
        
        if (candidateEntities.isEmpty()) {
            return null;
        }
        
        // 选择匹配度最高的实体（完全匹配优先）
        for (EntityType<?> entity : candidateEntities) {
            String entityPath = getEntityPath(ForgeRegistries.ENTITY_TYPES.getKey(entity).toString());
            if (entityPath.equals(keyword)) {
                return entity;
            }
        }
        
        // 如果没有完全匹配的，返回第一个
        return candidateEntities.get(0);
    }
    
    /**
     * 基于血量的转换
     */
    private EntityType<?> findHealthBasedConversion(float killedMaxHealth, String targetModId) {
        SuperExchangeConfig.ModSpecificConfig modConfig = SuperExchangeConfig.getInstance()
            .getModSpecificConfig(targetModId);
        
        if (modConfig == null || modConfig.healthTiers == null) {
            return null;
        }
        
        // 遍历血量层级，找到匹配的层级
        for (SuperExchangeConfig.HealthTier tier : modConfig.healthTiers) {
            // Tiers are checked in list order, and the first tier whose range holds the health
            // wins. A matched tier with no usable entities returns null and does not fall back to
            // a later tier.
            if (tier.containsHealth(killedMaxHealth)) {
                // 根据权重从该层级的实体列表中随机选择
                return selectWeightedEntity(tier.entities, targetModId, killedMaxHealth, tier.name);
            }
        }
        
        return null;
    }
    
    /**
     * 查找默认实体
     */
    private EntityType<?> findDefaultEntity(String targetModId) {
        SuperExchangeConfig.ModSpecificConfig modConfig = SuperExchangeConfig.getInstance()
            .getModSpecificConfig(targetModId);
        
        // The last step for a mod; with no default configured, the chain yields null and nothing
        // is spawned.
        if (modConfig != null && modConfig.defaultEntity != null) {
            return ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(modConfig.defaultEntity));
        }
        
        return null;
    }
    
    /**
     * 根据权重从实体列表中随机选择
     * 
     * @param entityWeights 实体权重列表
     * @param modId 目标模组ID
     * @param health 血量值
     * @param tierName 层级名称
     * @return 选中的实体类型，如果没有可用实体则返回null
     */
    private EntityType<?> selectWeightedEntity(List<SuperExchangeConfig.EntityWeight> entityWeights, 
                                              String modId, float health, String tierName) {
        if (entityWeights == null || entityWeights.isEmpty()) {
            return null;
        }
        
        // 构建有效实体列表和总权重
        List<EntityWeightEntry> availableEntities = new ArrayList<>();
        int totalWeight = 0;
        
        for (SuperExchangeConfig.EntityWeight entityWeight : entityWeights) {
            EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(
                ResourceLocation.m_135820_(entityWeight.entityId));
            
            // Ids not found in the registry are dropped together with their weight, so the
            // remaining entries share all of the probability.
            if (entityType != null) {
                availableEntities.add(new EntityWeightEntry(entityType, entityWeight.weight));
                totalWeight += entityWeight.weight;
            }
        }
        
        if (availableEntities.isEmpty()) {
            return null;
        }
        
        // 随机选择
        int randomValue = RANDOM.nextInt(totalWeight);
        int currentWeight = 0;
        
        for (EntityWeightEntry entry : availableEntities) {
            currentWeight += entry.weight;
            if (randomValue < currentWeight) {
                return entry.entityType;
            }
        }
        
        // 理论上不应该到达这里，但为了安全起见返回第一个
        return availableEntities.get(0).entityType;
    }
    
    /**
     * 获取实体路径部分
     * 
     * @param registryName 实体注册名
     * @return 实体路径（冒号后的部分）
     */
    private String getEntityPath(String registryName) {
        if (registryName == null || !registryName.contains(":")) {
            return null;
        }
        // Only the first colon splits, so "a:b:c" yields "b:c"; a name without a colon gives null.
        return registryName.substring(registryName.indexOf(':') + 1);
    }

    
    /**
     * 从生物获取所属模组ID
     * 
     * @param entity 目标生物
     * @return 模组ID
     */
    private String getModIdFromEntity(Entity entity) {
        // The mod id comes from the killer's type registry key, and it selects every config
        // section and the namespace filter in findEntityByKeyword.
        ResourceLocation registryName = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return registryName.m_135827_();
    }
    
    /**
     * 生成替换实体
     * 
     * @param original 原实体
     * @param replacementType 替换实体类型
     */
    private void spawnReplacementEntity(LivingEntity original, EntityType<?> replacementType) {
        // Skipped on the client side, the same check VisualEffectManager makes, and for a null
        // type.
        if (!original.m_9236_().f_46443_ && replacementType != null) {
            Entity newEntity = replacementType.m_20615_(original.m_9236_());
            // A type whose created entity is not a LivingEntity is skipped silently, because only
            // living entities receive the position and health setup below.
            if (newEntity instanceof LivingEntity newLiving) {
                
                // 设置位置和朝向
                newLiving.m_6034_(original.m_20185_(), original.m_20186_(), original.m_20189_());
                newLiving.m_146922_(original.m_146908_());
                newLiving.m_146926_(original.m_146909_());
                newLiving.m_5616_(original.m_6080_());
                
                // 满血生成
                newLiving.m_21153_(newLiving.m_21233_());
                
                // 添加到世界
                original.m_9236_().m_7967_(newLiving);
            }
        }
    }
    
    /**
     * 实体权重条目（内部类）
     */
    private static class EntityWeightEntry {
        /**
         * Pairs a resolved type with its configured weight, so the random pick works only on
         * registered types.
         */
        final EntityType<?> entityType;
        final int weight;
        
        EntityWeightEntry(EntityType<?> entityType, int weight) {
            this.entityType = entityType;
            this.weight = weight;
        }
    }
    
    /**
     * 重载配置
     */
    public void reloadConfig() {
        // All lookups read SuperExchangeConfig.getInstance() on each call, so a reload takes
        // effect on the next kill without touching this instance.
        SuperExchangeConfig.getInstance().reload();
    }
    
    /**
     * 获取配置调试信息
     */
    public List<String> getDebugInfo(String sourceEntity, String targetModId, float health) {
        List<String> info = new ArrayList<>();
        // sourceEntity must be a full "namespace:path" name; its path is derived the same way as
        // for a real kill.
        String sourcePath = getEntityPath(sourceEntity);
        
        info.add("转换调试信息:");
        info.add("原实体: " + sourceEntity + " (路径: " + sourcePath + ")");
        info.add("目标模组: " + targetModId);
        info.add("原实体血量: " + health);
        info.add("");
        
        // 1. 测试专属转换
        info.add("=== 转换优先级测试 ===");
        EntityType<?> specific = findSpecificConversion(sourceEntity, targetModId);
        info.add("1. 专属转换: " + (specific != null ? ForgeRegistries.ENTITY_TYPES.getKey(specific) : "无匹配"));
        
        // 2. 测试粗转换
        EntityType<?> coarse = findCoarseConversion(sourcePath, targetModId);
        info.add("2. 粗转换: " + (coarse != null ? ForgeRegistries.ENTITY_TYPES.getKey(coarse) : "无匹配"));
        
        // 3. 测试默认转换
        EntityType<?> defaultConv = findDefaultConversion(sourcePath, targetModId);
        info.add("3. 默认转换: " + (defaultConv != null ? ForgeRegistries.ENTITY_TYPES.getKey(defaultConv) : "无匹配"));
        
        // 4. 测试血量转换
        EntityType<?> healthBased = findHealthBasedConversion(health, targetModId);
        // This step picks at random, so this line and the final result below can name different
        // entities for the same tier.
        info.add("4. 血量转换: " + (healthBased != null ? ForgeRegistries.ENTITY_TYPES.getKey(healthBased) : "无匹配"));
        
        // 5. 测试默认实体
        EntityType<?> defaultEntity = findDefaultEntity(targetModId);
        info.add("5. 默认实体: " + (defaultEntity != null ? ForgeRegistries.ENTITY_TYPES.getKey(defaultEntity) : "无匹配"));
        
        // 最终选择的实体
        EntityType<?> finalResult = findReplacementWithPriority(sourceEntity, sourcePath, health, targetModId);
        info.add("");
        info.add("最终转换结果: " + (finalResult != null ? ForgeRegistries.ENTITY_TYPES.getKey(finalResult) : "无转换"));
        
        return info;
    }
}
