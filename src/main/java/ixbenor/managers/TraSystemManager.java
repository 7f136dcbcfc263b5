/*
 * Forge event listeners keep counters of non-player living entities for each level and mod, and
 * cancel mob spawns once a mod reaches its cap; the caps sit in a table beside those counters.
 * onEntityJoinLevel and onEntityRemove raise and lower the counters, keyed by the level's
 * m_46472_().m_135782_() string, and onMobSpawn reads them through canSpawnEntity. A second path
 * ignores the counters and scans the level instead: strictCanSpawnEntity counts matching entities
 * on the spot, and forceCleanupExcessEntities discards the entities with the lowest m_21223_ above
 * the cap. The static listeners all work on the one instance returned by getInstance, so they
 * share the same counters and caps.
 */
package ixbenor.managers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.Util;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * TRA系统 - 生物生成限制管理器
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TraSystemManager {
    /**
     * Single shared instance; the static event handlers reach state only through getInstance, so
     * this instance holds every counter they update.
     */
    private static final TraSystemManager INSTANCE = new TraSystemManager();
    
    // 模组ID -> 生物生成上限
    private final Map<String, Integer> modSpawnLimits = new ConcurrentHashMap<>();
    
    // 世界 -> 模组ID -> 当前生物数量
    private final Map<String, Map<String, AtomicInteger>> worldModCounts = new ConcurrentHashMap<>();
    
    public static TraSystemManager getInstance() {
        return INSTANCE;
    }
    
    private TraSystemManager() {}
    
    /**
     * 设置模组生物生成上限
     */
    public void setSpawnLimit(String modId, int limit) {
        // Non-positive values are ignored and leave any existing cap in place; only
        // removeSpawnLimit deletes a cap.
        if (limit > 0) {
            modSpawnLimits.put(modId, limit);
        }
    }
    
    /**
     * 获取模组生物生成上限
     */
    public int getSpawnLimit(String modId) {
        // -1 means no cap; because setSpawnLimit stores only positive values, stored caps are
        // always at least 1.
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
            return true;
        }
        
        int limit = getSpawnLimit(modId);
        if (limit <= 0) {
            return true; // 无限制
        }
        
        int currentCount = getCurrentModEntityCount(levelName, modId);
        // Reads the counter kept by the join and leave listeners instead of scanning; with a cap
        // of 3 and a counter of 3 the spawn is refused.
        return currentCount < limit;
    }
    
    /**
     * 获取当前世界中模组的生物数量
     */
    private int getCurrentModEntityCount(String levelName, String modId) {
        Map<String, AtomicInteger> modCounts = worldModCounts.get(levelName);
        if (modCounts == null) {
            return 0;
        }
        
        AtomicInteger count = modCounts.get(modId);
        return count != null ? count.get() : 0;
    }
    
    /**
     * 增加模组生物数量计数
     */
    public void incrementModEntityCount(String levelName, String modId) {
        Map<String, AtomicInteger> modCounts = worldModCounts.computeIfAbsent(levelName, k -> new ConcurrentHashMap<>());
        // computeIfAbsent on both maps creates the entries on first use, so simultaneous first
        // increments for one level and mod land on the same counter.
        modCounts.computeIfAbsent(modId, k -> new AtomicInteger(0)).incrementAndGet();
    }
    
    /**
     * 减少模组生物数量计数
     */
    public void decrementModEntityCount(String levelName, String modId) {
        Map<String, AtomicInteger> modCounts = worldModCounts.get(levelName);
        if (modCounts != null) {
            AtomicInteger count = modCounts.get(modId);
            // The counter stops at zero and is never created here, so a leave without a matching
            // join leaves it unchanged.
            if (count != null && count.get() > 0) {
                count.decrementAndGet();
            }
        }
    }
    
    /**
     * 生物生成事件监听（禁止生成）
     */
    @SubscribeEvent
    public static void onMobSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!(event.getLevel() instanceof Level level)) return;
        // Returns early when m_5776_() is true, like the join and leave listeners, so all three
        // act on the same levels.
        if (level.m_5776_()) return;
        
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        
        TraSystemManager manager = getInstance();
        TeamManager teamManager = TeamManager.getInstance();
        String modId = teamManager.getEntityModId(entity);
        // This key must match the string built in the join and leave listeners, or the counter
        // read here would never see their updates.
        String levelName = level.m_46472_().m_135782_().toString();
        
        // 检查是否可以生成
        if (teamManager.hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            if (!manager.canSpawnEntity(entity, levelName)) {
                event.setSpawnCancelled(true);
                event.setCanceled(true);
            }
        }
    }
    
    /**
     * 实体加入世界事件监听（计数）
     * Runs last, so a join that another listener cancels is never counted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        // Players are skipped in both join and leave, so counters cover only other living
        // entities; every mod ID is counted, whether or not it has a cap.
        if (event.getEntity() instanceof Player) return;
        
        TraSystemManager manager = getInstance();
        TeamManager teamManager = TeamManager.getInstance();
        String modId = teamManager.getEntityModId(entity);
        String levelName = event.getLevel().m_46472_().m_135782_().toString();
        
        // Counts the entity under the mod ID that TeamManager reports; onEntityRemove must derive
        // the same ID for the join and leave to cancel out.
        manager.incrementModEntityCount(levelName, modId);
    }
    
    /**
     * 实体离开世界事件监听（减少计数）
     */
    @SubscribeEvent
    public static void onEntityRemove(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (event.getEntity() instanceof Player) return;
        
        TraSystemManager manager = getInstance();
        TeamManager teamManager = TeamManager.getInstance();
        String modId = teamManager.getEntityModId(entity);
        String levelName = event.getLevel().m_46472_().m_135782_().toString();
        
        manager.decrementModEntityCount(levelName, modId);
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
            // Same result as canSpawnEntity in every case, because that method repeats the player
            // and type checks.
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
                info.put(modId, count + "/" + (limit > 0 ? limit : "无限制"));
            }
        }
        return info;
    }
    
    /**
     * 强制清理多余的生物
     */
    public void forceCleanupExcessEntities(ServerLevel level, String modId) {
        TeamManager teamManager = TeamManager.getInstance();
        int limit = getSpawnLimit(modId);
        // Stops unless the mod has both a stored cap and the SPAWN_LIMIT type.
        if (limit <= 0 || !teamManager.hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            return;
        }
        
        String levelName = level.m_46472_().m_135782_().toString();
        // Counts by scanning the level instead of reading the counter, so entities outside the
        // scan box are neither counted nor removed.
        List<LivingEntity> modEntities = getModEntitiesInWorld(level, modId);
        int currentCount = modEntities.size();
        
        if (currentCount > limit) {
            // With a cap of 5 and 8 entities found, toRemove is 3.
            int toRemove = currentCount - limit;
            removeExcessEntities(modEntities, toRemove, levelName, modId);
        }
    }
    
    /**
     * 获取世界中指定模组的所有生物
     */
    List<LivingEntity> getModEntitiesInWorld(ServerLevel level, String modId) {
        List<LivingEntity> entities = new ArrayList<>();
        TeamManager teamManager = TeamManager.getInstance();
        
        // 获取出生点周围 10000 格范围内的生物
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, 
                AABB.m_165882_(Vec3.m_82512_(level.m_220360_()), 10000, 10000, 10000))) {
            // Players are excluded, so only non-player entities of the requested mod are
            // collected.
            if (entity instanceof Player) continue;
            
            String entityModId = teamManager.getEntityModId(entity);
            // modId must be non-null because equals is called on it; an entity whose mod ID is
            // null simply fails to match.
            if (modId.equals(entityModId)) {
                entities.add(entity);
            }
        }
        return entities;
    }
    
    /**
     * 移除多余的生物
     */
    private void removeExcessEntities(List<LivingEntity> entities, int toRemove, String levelName, String modId) {
        // 按生命值升序排列，优先移除生命值低的
        entities.sort(Comparator.comparingDouble(LivingEntity::m_21223_));
        
        int removed = 0;
        // Walks only the first min(toRemove, size) entries after sorting; an entry failing
        // m_6084_() is skipped without moving on to a later one, so fewer than toRemove may go,
        // e.g. toRemove 3 with one failing entry removes 2, leaving 6 of 8 against a cap of 5.
        for (int i = 0; i < Math.min(toRemove, entities.size()); i++) {
            LivingEntity entity = entities.get(i);
            if (entity != null && entity.m_6084_()) {
                // The removal's EntityLeaveLevelEvent takes it off the count in onEntityRemove.
                entity.m_142687_(Entity.RemovalReason.DISCARDED);
                removed++;
            }
        }
        
        // Reported through Util.m_143785_ only when at least one entity was discarded.
        if (removed > 0) {
            Util.m_143785_("强制清理: 在世界 " + levelName + " 中移除了 " + removed + " 个模组 " + modId + " 的实体");
        }
    }
    
    /**
     * 按世界中实际生物数量检查是否可以生成
     */
    public boolean strictCanSpawnEntity(LivingEntity entity, String levelName) {
        if (entity instanceof Player) {
            return true;
        }
        
        TeamManager teamManager = TeamManager.getInstance();
        String modId = teamManager.getEntityModId(entity);
        
        if (!teamManager.hasTraSystemType(modId, TeamManager.TraSystemType.SPAWN_LIMIT)) {
            return true;
        }
        
        int limit = getSpawnLimit(modId);
        if (limit <= 0) {
            return true;
        }
        
        // 实时查询世界中的实际数量
        int currentCount = getRealTimeEntityCount(entity.m_9236_(), modId);
        // Same strict less-than as canSpawnEntity: a cap of 5 with 5 entities found refuses the
        // spawn.
        return currentCount < limit;
    }
    
    /**
     * 实时统计世界中的实体数量
     */
    public int getRealTimeEntityCount(Level level, String modId) {
        // A ServerLevel is scanned; any other Level falls back to the event counter keyed by the
        // level's name string.
        if (level instanceof ServerLevel serverLevel) {
            return getModEntitiesInWorld(serverLevel, modId).size();
        }
        // 非服务端世界无法实时统计，返回计数器值
        return getCurrentModEntityCount(level.m_46472_().m_135782_().toString(), modId);
    }
}
