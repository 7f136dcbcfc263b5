/*
 * Keeps a positive spawn cap for each mod ID and a counter for each level name and mod ID, and
 * answers whether another living entity from that mod may appear in a level. Caps enter through
 * setSpawnLimit. Counters change only when callers invoke incrementModEntityCount and
 * decrementModEntityCount, so a check is only as accurate as those calls. canSpawnEntity and
 * checkManualSpawn combine the cap, the counter, and TeamManager's mod ID and SPAWN_LIMIT type
 * lookup, always letting players through. All state lives in concurrent maps on the single
 * instance built when the class loads.
 */
package ixbenor.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * TRA系统 - 生物生成限制管理器
 */
public class TraSpawnLimitManager {
    /**
     * Built when the class loads; with the private constructor this is the only instance, so every
     * caller shares the same limit and counter maps.
     */
    private static final TraSpawnLimitManager INSTANCE = new TraSpawnLimitManager();
    
    // 模组ID -> 生物生成上限
    private final Map<String, Integer> modSpawnLimits = new ConcurrentHashMap<>();
    
    // 世界 -> 模组ID -> 当前生物数量
    private final Map<String, Map<String, AtomicInteger>> worldModCounts = new ConcurrentHashMap<>();
    
    public static TraSpawnLimitManager getInstance() {
        return INSTANCE;
    }
    
    private TraSpawnLimitManager() {}
    
    /**
     * 设置模组生物生成上限
     */
    public void setSpawnLimit(String modId, int limit) {
        // Only positive caps are stored; passing 0 or a negative value deletes the entry, which
        // getSpawnLimit then reports as -1.
        if (limit > 0) {
            modSpawnLimits.put(modId, limit);
        } else {
            modSpawnLimits.remove(modId);
        }
    }
    
    /**
     * 获取模组生物生成上限
     */
    public int getSpawnLimit(String modId) {
        // -1 stands for no cap; since setSpawnLimit never stores values below 1, any stored result
        // is at least 1.
        return modSpawnLimits.getOrDefault(modId, -1);
    }
    
    /**
     * 移除模组生物生成限制
     */
    public void removeSpawnLimit(String modId) {
        modSpawnLimits.remove(modId);
    }
    
    /**
     * 获取所有模组生物限制
     */
    public Map<String, Integer> getAllSpawnLimits() {
        // Returns a snapshot copy, so callers can change it without touching the live limits.
        return new HashMap<>(modSpawnLimits);
    }
    
    /**
     * 检查是否可以生成生物
     */
    public boolean canSpawnEntity(LivingEntity entity, String levelName) {
        if (entity instanceof Player) {
            return true;
        }
        
        TeamManager teamManager = TeamManager.getInstance();
        String modId = teamManager.getEntityModId(entity);
        
        // 检查模组是否有 SPAWN_LIMIT 类型
        if (!teamManager.hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            // Mods lacking the SPAWN_LIMIT type are never restricted, whatever cap is stored for
            // them.
            return true;
        }
        
        int limit = getSpawnLimit(modId);
        if (limit <= 0) {
            return true; // 无限制
        }
        
        int currentCount = getCurrentModEntityCount(levelName, modId);
        // Strictly less than: with a cap of 5, a count of 4 allows one more and a count of 5
        // refuses.
        return currentCount < limit;
    }
    
    /**
     * 获取当前世界中模组的生物数量
     */
    public int getCurrentModEntityCount(String levelName, String modId) {
        Map<String, AtomicInteger> modCounts = worldModCounts.get(levelName);
        if (modCounts == null) {
            // A level that was never incremented has no inner map and reads as zero.
            return 0;
        }
        
        AtomicInteger count = modCounts.get(modId);
        return count != null ? count.get() : 0;
    }
    
    /**
     * 增加模组生物数量计数
     */
    public void incrementModEntityCount(String levelName, String modId) {
        // Creates the inner map and the counter on first use, so the first increment for a new
        // level and mod yields 1.
        Map<String, AtomicInteger> modCounts = worldModCounts.computeIfAbsent(levelName, k -> new ConcurrentHashMap<>());
        modCounts.computeIfAbsent(modId, k -> new AtomicInteger(0)).incrementAndGet();
    }
    
    /**
     * 减少模组生物数量计数
     */
    public void decrementModEntityCount(String levelName, String modId) {
        Map<String, AtomicInteger> modCounts = worldModCounts.get(levelName);
        if (modCounts != null) {
            AtomicInteger count = modCounts.get(modId);
            // Decrements stop at zero, and a level or mod that was never incremented stays absent
            // instead of being created.
            if (count != null && count.get() > 0) {
                count.decrementAndGet();
            }
        }
    }
    
    /**
     * 检查指定实体是否可以手动生成
     */
    public boolean checkManualSpawn(LivingEntity entity, String levelName) {
        if (entity instanceof Player) {
            return true;
        }
        
        TeamManager teamManager = TeamManager.getInstance();
        String modId = teamManager.getEntityModId(entity);
        
        // 检查模组是否有 SPAWN_LIMIT 类型
        if (teamManager.hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            return canSpawnEntity(entity, levelName);
        }
        
        return true;
    }
    
    /**
     * 获取当前所有模组的生物数量统计
     */
    public Map<String, String> getDebugInfo(String levelName) {
        Map<String, String> info = new HashMap<>();
        Map<String, AtomicInteger> modCounts = worldModCounts.get(levelName);
        if (modCounts != null) {
            for (Map.Entry<String, AtomicInteger> entry : modCounts.entrySet()) {
                String modId = entry.getKey();
                int count = entry.getValue().get();
                int limit = getSpawnLimit(modId);
                // Each value reads count/cap, for example "3/10", or the count followed by 无限制
                // when the mod has no cap; mods never counted in this level are absent from the
                // map.
                info.put(modId, count + "/" + (limit > 0 ? limit : "无限制"));
            }
        }
        return info;
    }
}
