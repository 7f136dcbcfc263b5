/*
 * Keeps server-wide state keyed by mod id: named teams of mod ids mirrored onto prefixed
 * scoreboard teams, per-mod same-id hurt flags, super creature abilities and faction types. Static
 * helpers use this state to answer damage and protection questions for living entities. Team edits
 * update the teams map and the reverse mod-to-teams cache together, then sync that mod's existing
 * entities in each ServerLevel through TraSystemManager. The static helpers resolve an entity's
 * mod id from its entity type's registry key and combine it with the global super creature switch
 * and config values. save and load move all of it, plus TraSystemManager's spawn limits, through
 * one CompoundTag; load clears everything first, so it replaces rather than merges.
 */
package ixbenor.managers;

import ixbenor.InfTeamMod;
import ixbenor.config.SuperCreatureConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Singleton: the maps live on INSTANCE, while globalHurtSameID and superCreatureEnabled are static
 * fields, so every caller reads one copy of each.
 */
public class TeamManager {

    /**
     * Mod id to faction system types; NONE is never added, and a mod's entry is dropped once its
     * set becomes empty.
     */
    private final Map<String, Set<TraSystemType>> modTraSystemTypes = new ConcurrentHashMap<>();
    
    private static final TeamManager INSTANCE = new TeamManager();

    /**
     * Prepended to a team name to form its scoreboard team name, e.g. team "red" becomes
     * "ixbenor_red"; every scoreboard lookup and getVanillaTeamNameForEntity use this form.
     */
    private static final String VANILLA_TEAM_PREFIX = "ixbenor_";

    /**
     * 队伍映射表：Key是队伍名称，Value是该队伍的所有Modid列表
     * 使用并发Map确保线程安全
     */
    private final Map<String, Set<String>> teams = new ConcurrentHashMap<>();

    /**
     * Modid到队伍的反向映射缓存
     */
    private final Map<String, Set<String>> modToTeamsCache = new ConcurrentHashMap<>();

    /**
     * 是否允许同一Modid生物互相伤害的全局设置
     */
    private static boolean globalHurtSameID = false;

    /**
     * 每个Modid单独的HurtSameID设置
     */
    private final Map<String, Boolean> modSpecificHurtSameID = new ConcurrentHashMap<>();

    /**
     * 超强生物功能是否启用
     */
    private static boolean superCreatureEnabled = true;

    /**
     * 每个Modid的超强生物类型设置
     */
    private final Map<String, Set<SuperCreatureType>> modSuperCreatureTypes = new ConcurrentHashMap<>();

    /**
     * 获取单例实例
     */
    public static TeamManager getInstance() {
        return INSTANCE;
    }

    /**
     * 检查超强生物功能是否启用
     */
    public static boolean isSuperCreatureEnabled() {
        return superCreatureEnabled;
    }

    /**
     * 设置超强生物功能是否启用
     */
    public static void setSuperCreatureEnabled(boolean enabled) {
        superCreatureEnabled = enabled;
    }

    /**
     * 检查队伍是否存在
     */
    public boolean teamExists(String teamName) {
        return teams.containsKey(teamName);
    }

    /**
     * 检查指定的Modid是否在队伍中
     */
    public boolean isModInTeam(String teamName, String modid) {
        Set<String> team = teams.get(teamName);
        return team != null && team.contains(modid);
    }

    /**
     * 创建队伍
     */
    public boolean createTeam(String teamName) {
        // A duplicate name returns false and leaves the existing members and scoreboard team as
        // they are.
        if (teams.containsKey(teamName)) {
            return false;
        }
        teams.put(teamName, ConcurrentHashMap.newKeySet());
        // Does nothing when no server is running; load calls it again for each saved team.
        createVanillaTeam(teamName);
        return true;
    }

    /**
     * 添加Modid到队伍
     */
    public boolean addToTeam(String teamName, String modid) {
        Set<String> team = teams.get(teamName);
        if (team == null) {
            return false;
        }

        // Set.add returns false when the mod is already in the team, so the cache and scoreboard
        // are only touched on a real change.
        boolean added = team.add(modid);
        if (added) {
            modToTeamsCache.computeIfAbsent(modid, k -> ConcurrentHashMap.newKeySet()).add(teamName);
            // Only reaches entities already present in a level at this moment.
            addModEntitiesToVanillaTeam(teamName, modid);
        }
        return added;
    }

    /**
     * 从队伍中移除Modid
     */
    public boolean removeFromTeam(String teamName, String modid) {
        Set<String> team = teams.get(teamName);
        if (team == null) {
            return false;
        }

        // A mod that was not in the team returns false without touching the cache or scoreboard.
        boolean removed = team.remove(modid);
        if (removed) {
            Set<String> modTeams = modToTeamsCache.get(modid);
            if (modTeams != null) {
                modTeams.remove(teamName);
                // Emptied cache sets are dropped so getTeamsForMod and areModsInSameTeam see no
                // entry, the same as for a mod never added.
                if (modTeams.isEmpty()) {
                    modToTeamsCache.remove(modid);
                }
            }
            removeModEntitiesFromVanillaTeam(teamName, modid);
        }
        return removed;
    }

    /**
     * 删除队伍
     */
    public boolean removeTeam(String teamName) {
        // Map.remove returns null for an unknown team, which yields false.
        Set<String> team = teams.remove(teamName);
        if (team != null) {
            // 从所有在该队伍中的mod的反向映射中移除
            for (String modid : team) {
                Set<String> modTeams = modToTeamsCache.get(modid);
                if (modTeams != null) {
                    modTeams.remove(teamName);
                    if (modTeams.isEmpty()) {
                        modToTeamsCache.remove(modid);
                    }
                }
                // Runs before removeVanillaTeam because it looks the scoreboard team up by name
                // and would find nothing once it is deleted.
                removeModEntitiesFromVanillaTeam(teamName, modid);
            }
            // 删除原版队伍
            removeVanillaTeam(teamName);
            return true;
        }
        return false;
    }

    /**
     * 创建原版队伍
     */
    private void createVanillaTeam(String teamName) {
        // With no current server there is no scoreboard, so nothing is created here.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            Scoreboard scoreboard = server.m_129896_();
            String vanillaTeamName = VANILLA_TEAM_PREFIX + teamName;
            
            // An existing scoreboard team of this name is reused as is; the two flag calls run
            // only on a team created here.
            PlayerTeam team = scoreboard.m_83489_(vanillaTeamName);
            if (team == null) {
                team = scoreboard.m_83492_(vanillaTeamName);
                team.m_83355_(false);
                team.m_83362_(true);
            }
        }
    }

    /**
     * 删除原版队伍
     */
    private void removeVanillaTeam(String teamName) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            Scoreboard scoreboard = server.m_129896_();
            String vanillaTeamName = VANILLA_TEAM_PREFIX + teamName;
            
            // A missing scoreboard team is not an error; the method just returns.
            PlayerTeam team = scoreboard.m_83489_(vanillaTeamName);
            if (team != null) {
                // 移除所有成员（遍历副本，移除会改动成员集合）
                for (String playerName : new HashSet<>(team.m_6809_())) {
                    scoreboard.m_6519_(playerName, team);
                }
                // Members are all removed first, then the team itself is removed from the
                // scoreboard.
                scoreboard.m_83475_(team);
            }
        }
    }

    /**
     * 将指定mod已在世界中的实体添加到原版队伍
     */
    private void addModEntitiesToVanillaTeam(String teamName, String modid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            Scoreboard scoreboard = server.m_129896_();
            // If the prefixed scoreboard team does not exist, no entity is joined.
            PlayerTeam team = scoreboard.m_83489_(VANILLA_TEAM_PREFIX + teamName);
            if (team != null) {
                for (ServerLevel level : server.m_129785_()) {
                    // Joined by UUID, as EntityEventHandler does when an entity joins the level.
                    for (LivingEntity entity : TraSystemManager.getInstance().getModEntitiesInWorld(level, modid)) {
                        // Entities are joined under m_20149_, the same key the removal below
                        // checks membership with.
                        scoreboard.m_6546_(entity.m_20149_(), team);
                    }
                }
            }
        }
    }

    /**
     * 将指定mod已在世界中的实体从原版队伍移除
     */
    private void removeModEntitiesFromVanillaTeam(String teamName, String modid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            Scoreboard scoreboard = server.m_129896_();
            PlayerTeam team = scoreboard.m_83489_(VANILLA_TEAM_PREFIX + teamName);
            if (team != null) {
                for (ServerLevel level : server.m_129785_()) {
                    for (LivingEntity entity : TraSystemManager.getInstance().getModEntitiesInWorld(level, modid)) {
                        // Only members of this team are removed; an entity on another team stays there.
                        if (team.m_6809_().contains(entity.m_20149_())) {
                            // Uses the same key the membership test above checked, so only entries
                            // present in this team are removed.
                            scoreboard.m_6519_(entity.m_20149_(), team);
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取实体对应的原版队伍名称
     */
    public String getVanillaTeamNameForEntity(Entity entity) {
        String modid = getEntityModId(entity);
        // The cache set is a concurrent key set with no defined order, so for a mod in both "red"
        // and "blue" either "ixbenor_red" or "ixbenor_blue" may come back.
        Set<String> modTeams = modToTeamsCache.get(modid);
        if (modTeams != null && !modTeams.isEmpty()) {
            // 返回第一个队伍的原版队伍名称
            String teamName = modTeams.iterator().next();
            return VANILLA_TEAM_PREFIX + teamName;
        }
        // Null means the entity's mod belongs to no team.
        return null;
    }

    /**
     * 检查两个Modid是否在同一队伍中
     */
    public boolean areModsInSameTeam(String modid1, String modid2) {
        // A mod is treated as allied with itself even when it belongs to no team.
        if (modid1.equals(modid2)) {
            return true;
        }

        Set<String> teams1 = modToTeamsCache.get(modid1);
        Set<String> teams2 = modToTeamsCache.get(modid2);

        if (teams1 == null || teams2 == null) {
            return false;
        }

        // Any shared team name is enough: a in {red} and b in {red, blue} gives true; a and c in
        // {blue} gives false.
        for (String team : teams1) {
            if (teams2.contains(team)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取实体的Modid
     */
    public String getEntityModId(Entity entity) {
        // The returned mod id is read from the registry key of the entity's type, so every entity
        // of one type maps to the same mod id.
        ResourceLocation registryName = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return registryName.m_135827_();
    }

    /**
     * 获取所有队伍
     */
    public Map<String, Set<String>> getAllTeams() {
        // Only the outer map is copied; the member sets inside are the live ones from teams.
        return new HashMap<>(teams);
    }

    /**
     * 获取Modid所属的所有队伍
     */
    public Set<String> getTeamsForMod(String modid) {
        Set<String> result = modToTeamsCache.get(modid);
        // Returns a fresh copy, or an immutable empty set when the mod has no teams.
        return result != null ? new HashSet<>(result) : Collections.emptySet();
    }

    /**
     * 为每个Modid设置单独的HurtSameID设置
     */
    public void setHurtSameIDForMod(String modid, boolean value) {
        modSpecificHurtSameID.put(modid, value);
    }

    /**
     * 检查实体是否可以伤害同Modid的生物
     */
    public boolean canHurtSameID(String modid) {
        // 首先检查该Modid是否有特定的设置
        if (modSpecificHurtSameID.containsKey(modid)) {
            // A per-mod entry wins over both rules below, including for "minecraft": setting it to
            // false there turns off same-id hurting.
            return modSpecificHurtSameID.get(modid);
        }

        // minecraft自身默认允许互相攻击
        if ("minecraft".equals(modid)) {
            // Only reached when no per-mod entry exists; e.g. with the global flag false,
            // "minecraft" still gets true while any other mod without an entry gets false.
            return true;
        }

        // 否则使用全局设置
        return globalHurtSameID;
    }

    /**
     * 设置全局HurtSameID设置
     */
    public static void setGlobalHurtSameID(boolean value) {
        globalHurtSameID = value;
    }

    /**
     * 获取全局HurtSameID设置
     */
    public static boolean getGlobalHurtSameID() {
        return globalHurtSameID;
    }

    /**
     * 验证所有队伍数据的有效性
     */
    public boolean validateData() {
        // Uses an explicit iterator so entries can be removed while walking the map.
        Iterator<Map.Entry<String, Set<String>>> iterator = teams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Set<String>> entry = iterator.next();
            if (entry.getKey() == null || entry.getKey().trim().isEmpty()) {
                iterator.remove();
                continue;
            }

            // Teams with no members are dropped from the map here.
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                iterator.remove();
                continue;
            }
        }

        // Rebuilt from scratch because the removals above skip the per-team cache updates that
        // removeTeam does.
        rebuildModToTeamsCache();
        // Returns true on every path.
        return true;
    }

    /**
     * 重建Modid到队伍的反向映射缓存
     */
    private void rebuildModToTeamsCache() {
        modToTeamsCache.clear();

        for (Map.Entry<String, Set<String>> teamEntry : teams.entrySet()) {
            String teamName = teamEntry.getKey();
            Set<String> teamMods = teamEntry.getValue();

            for (String modid : teamMods) {
                // Blank mod ids stay in their team sets but get no cache entry.
                if (modid != null && !modid.trim().isEmpty()) {
                    modToTeamsCache.computeIfAbsent(modid, k -> ConcurrentHashMap.newKeySet()).add(teamName);
                }
            }
        }
    }

    /**
     * 获取怪物的最小生命阈值（最大生命值除以最少击杀次数）
     */
    public static float getMinHealthThreshold(LivingEntity entity) {
        // 检查是否应该对该生物应用保护
        if (!shouldProtectMob(entity)) {
            return 0.0F; // 返回0表示不应用保护机制
        }

        // Without MIN_HURT, minKills is 1, so the threshold equals max health; e.g. max 20,
        // MIN_HURT, default threshold 15 and default high count 5 gives 20 / 5 = 4.0.
        int minKills = getMinKillsForMob(entity);
        float maxHealth = entity.m_21233_();
        return maxHealth / minKills;
    }

    /**
     * 检查怪物是否为原版生物且应该保护
     */
    public static boolean shouldProtectVanillaMob(LivingEntity entity) {
        // Narrows shouldProtectMob to entities whose mod id is "minecraft"; the two damage helpers
        // below only protect these.
        return shouldProtectMob(entity) &&
                "minecraft".equals(getInstance().getEntityModId(entity));
    }

    /**
     * 检查怪物是否应该保护（受超强生物功能影响）
     */
    public static boolean shouldProtectMob(LivingEntity entity) {
        // 如果超强生物功能未启用，则不保护任何生物
        if (!isSuperCreatureEnabled()) {
            return false;
        }

        TeamManager manager = getInstance();
        String modId = manager.getEntityModId(entity);
        // Returns an immutable empty set when the mod has no entry, so no abilities means no
        // protection.
        Set<SuperCreatureType> types = manager.getSuperCreatureTypes(modId);

        // 只要设置了任意超强生物能力即受保护
        return !types.isEmpty();
    }

    /**
     * 检查本次伤害是否会使怪物生命值跌破保护阈值（不受保护时检查是否致死）
     */
    public static boolean wouldKillWithProtection(LivingEntity target, float damage) {
        if (!shouldProtectVanillaMob(target)) {
            // Unprotected targets get a plain lethal check: health 5 and damage 5 gives true.
            return target.m_21223_() - damage <= 0;
        }

        float minHealth = getMinHealthThreshold(target);
        // With threshold 4: health 10 and damage 7 leaves 3, below 4 while health was above it, so
        // true; a target already at or below 4 gives false even for lethal damage.
        float newHealth = target.m_21223_() - damage;

        // 当前生命值高于阈值，且本次伤害会使其跌破阈值
        if (newHealth < minHealth && target.m_21223_() > minHealth) {
            return true;
        }

        return false;
    }

    /**
     * 获取怪物应该使用的伤害值（考虑保护机制）
     */
    public static float getProtectedDamage(LivingEntity target, float originalDamage) {
        if (!shouldProtectVanillaMob(target)) {
            return originalDamage;
        }

        float minHealth = getMinHealthThreshold(target);
        // The cap leaves the target exactly at the threshold: health 10, threshold 4, damage 7
        // returns 6; at or below the threshold, or when damage keeps health at or above it, the
        // original damage is returned.
        float currentHealth = target.m_21223_();

        // 如果伤害会导致怪物生命值低于阈值，则减少伤害
        if (currentHealth - originalDamage < minHealth && currentHealth > minHealth) {
            // 将伤害限制为使怪物生命值降至阈值
            return currentHealth - minHealth;
        }

        return originalDamage;
    }

    /**
     * 获取怪物击杀需求（受超强生物功能影响）
     */
    public static int getMinKillsForMob(LivingEntity entity) {
        // 如果不应该保护该生物，则返回1（正常死亡）
        if (!shouldProtectMob(entity)) {
            return 1;
        }

        TeamManager manager = getInstance();
        String modId = manager.getEntityModId(entity);

        // Other abilities still make a mob protected, but only MIN_HURT raises the kill count
        // above 1.
        if (!manager.hasSuperCreatureType(modId, SuperCreatureType.MIN_HURT)) {
            return 1; // 未设置MIN_HURT能力
        }

        float maxHealth = entity.m_21233_();
        // Config values are read on every call; the defaults here are used when the config cannot
        // be read.
        double threshold = getConfigValueSafely(SuperCreatureConfig.LOW_HEALTH_THRESHOLD, 15.0);

        int minKillsLow = getConfigValueSafely(SuperCreatureConfig.MIN_KILLS_LOW_HEALTH, 3);
        int minKillsHigh = getConfigValueSafely(SuperCreatureConfig.MIN_KILLS_HIGH_HEALTH, 5);

        // The comparison is inclusive: max health 15 with threshold 15 uses the low count (default
        // 3), and 16 uses the high count (default 5).
        if (maxHealth <= threshold) {
            return minKillsLow;
        } else {
            return minKillsHigh;
        }
    }

    /**
     * 验证怪物是否启用了真实伤害能力
     */
    public static boolean isTrueHurtMob(LivingEntity entity) {
        // 如果超强生物功能未启用，则不启用真实伤害
        if (!isSuperCreatureEnabled()) {
            return false;
        }

        TeamManager manager = getInstance();
        String modId = manager.getEntityModId(entity);
        // Checks the entity's mod id, so every entity type from that mod shares the answer.
        return manager.hasSuperCreatureType(modId, SuperCreatureType.TRUE_HURT);
    }

    /**
     * 验证怪物是否启用了学习伤害能力
     */
    public static boolean isLearnHurtMob(LivingEntity entity) {
        // 如果超强生物功能未启用，则不启用学习伤害
        if (!isSuperCreatureEnabled()) {
            return false;
        }

        TeamManager manager = getInstance();
        String modId = manager.getEntityModId(entity);
        // Like isTrueHurtMob, the switch is checked first and then the mod's ability set.
        return manager.hasSuperCreatureType(modId, SuperCreatureType.LEARN_HURT);
    }

    /**
     * 检查怪物是否具有特定的超强生物能力
     */
    public static boolean hasSuperCreatureAbility(LivingEntity entity, SuperCreatureType ability) {
        // 如果超强生物功能未启用，则不允许任何能力
        if (!isSuperCreatureEnabled()) {
            return false;
        }

        TeamManager manager = getInstance();
        String modId = manager.getEntityModId(entity);
        // Generic form of the two checks above for any ability value, including NONE, which is
        // never stored and so gives false.
        return manager.hasSuperCreatureType(modId, ability);
    }

    /**
     * 获取怪物的所有超强生物能力
     */
    public static Set<SuperCreatureType> getMobAbilities(LivingEntity entity) {
        // 如果超强生物功能未启用，则返回空集合
        if (!isSuperCreatureEnabled()) {
            return Collections.emptySet();
        }

        TeamManager manager = getInstance();
        String modId = manager.getEntityModId(entity);
        // Returns the stored set, not a copy, or an immutable empty set when the mod has none.
        return manager.getSuperCreatureTypes(modId);
    }

    /**
     * 安全地获取配置值，处理配置未加载的情况
     */
    private static <T> T getConfigValueSafely(ForgeConfigSpec.ConfigValue<T> configValue, T defaultValue) {
        // A null config value short-circuits to the default without logging.
        try {
            if (configValue == null) {
                return defaultValue;
            }
            // An IllegalStateException is logged as a warning, any other exception as an error
            // with its stack trace; both return the default.
            return configValue.get();
        } catch (IllegalStateException e) {
            // 配置未加载时的情况
            InfTeamMod.LOGGER.warn("配置未加载，使用默认值: {}", defaultValue);
            return defaultValue;
        } catch (Exception e) {
            // 其他异常
            InfTeamMod.LOGGER.error("获取配置值时发生错误，使用默认值", e);
            return defaultValue;
        }
    }

    /**
     * 保存所有数据到NBT
     */
    public CompoundTag save() {
        CompoundTag data = new CompoundTag();

        // 保存队伍数据
        CompoundTag teamsTag = new CompoundTag();
        // Each team becomes a list of string tags under its name inside the "Teams" compound.
        for (Map.Entry<String, Set<String>> entry : teams.entrySet()) {
            ListTag modList = new ListTag();
            for (String modid : entry.getValue()) {
                modList.add(StringTag.m_129297_(modid));
            }
            teamsTag.m_128365_(entry.getKey(), modList);
        }
        data.m_128365_("Teams", teamsTag);

        // 保存每个Modid的HurtSameID设置
        CompoundTag hurtSameIdTag = new CompoundTag();
        for (Map.Entry<String, Boolean> entry : modSpecificHurtSameID.entrySet()) {
            hurtSameIdTag.m_128379_(entry.getKey(), entry.getValue());
        }
        data.m_128365_("HurtSameIDSettings", hurtSameIdTag);

        // 保存超强生物类型数据
        CompoundTag superCreatureTag = new CompoundTag();
        for (Map.Entry<String, Set<SuperCreatureType>> entry : modSuperCreatureTypes.entrySet()) {
            ListTag typeList = new ListTag();
            for (SuperCreatureType type : entry.getValue()) {
                // Types are stored by getName; load matches them case-insensitively through
                // fromString.
                typeList.add(StringTag.m_129297_(type.getName()));
            }
            superCreatureTag.m_128365_(entry.getKey(), typeList);
        }
        data.m_128365_("SuperCreatureTypes", superCreatureTag);

        // 保存全局设置
        data.m_128379_("GlobalHurtSameID", globalHurtSameID);
        data.m_128379_("SuperCreatureEnabled", superCreatureEnabled);

        // 保存阵营系统数据
        CompoundTag traSystemTag = new CompoundTag();
        for (Map.Entry<String, Set<TraSystemType>> entry : modTraSystemTypes.entrySet()) {
            ListTag typeList = new ListTag();
            for (TraSystemType type : entry.getValue()) {
                typeList.add(StringTag.m_129297_(type.getName()));
            }
            traSystemTag.m_128365_(entry.getKey(), typeList);
        }
        data.m_128365_("TraSystemTypes", traSystemTag);

        // 保存生成限制数据
        CompoundTag spawnLimitTag = new CompoundTag();
        // Spawn limits are held by TraSystemManager but persisted here, and load puts them back
        // through setSpawnLimit.
        for (Map.Entry<String, Integer> entry : TraSystemManager.getInstance().getAllSpawnLimits().entrySet()) {
            spawnLimitTag.m_128405_(entry.getKey(), entry.getValue());
        }
        data.m_128365_("SpawnLimits", spawnLimitTag);

        return data;
    }

    /**
     * 从NBT加载所有数据
     */
    public void load(CompoundTag data) {
        // 加载队伍数据
        teams.clear();
        // The maps and spawn limits cleared here end up empty when their section is absent from
        // the data, rather than keeping entries from before.
        modToTeamsCache.clear();
        // Clearing all maps before reading means a missing section leaves its data empty.
        modSuperCreatureTypes.clear();
        modSpecificHurtSameID.clear();
        modTraSystemTypes.clear();
        // Spawn limits are cleared one mod at a time through TraSystemManager's own remover.
        for (String modid : TraSystemManager.getInstance().getAllSpawnLimits().keySet()) {
            TraSystemManager.getInstance().removeSpawnLimit(modid);
        }

        // 10 is the NBT compound tag id; a section of another type is skipped.
        if (data.m_128425_("Teams", 10)) {
            CompoundTag teamsTag = data.m_128469_("Teams");
            for (String teamName : teamsTag.m_128431_()) {
                // 8 is the NBT string tag id, the type save wrote the mod ids as.
                ListTag modList = teamsTag.m_128437_(teamName, 8);
                Set<String> modSet = ConcurrentHashMap.newKeySet();

                for (int i = 0; i < modList.size(); i++) {
                    String modid = modList.m_128778_(i);
                    modSet.add(modid);
                    // The reverse cache is filled inline while reading, so no separate rebuild is
                    // needed after loading.
                    modToTeamsCache.computeIfAbsent(modid, k -> ConcurrentHashMap.newKeySet()).add(teamName);
                }

                teams.put(teamName, modSet);
                // 重新创建原版队伍
                createVanillaTeam(teamName);
            }
        }

        // 加载每个Modid的HurtSameID设置
        if (data.m_128425_("HurtSameIDSettings", 10)) {
            CompoundTag hurtSameIdTag = data.m_128469_("HurtSameIDSettings");
            for (String modid : hurtSameIdTag.m_128431_()) {
                modSpecificHurtSameID.put(modid, hurtSameIdTag.m_128471_(modid));
            }
        }

        // 加载超强生物类型数据
        if (data.m_128425_("SuperCreatureTypes", 10)) {
            CompoundTag superCreatureTag = data.m_128469_("SuperCreatureTypes");
            for (String modid : superCreatureTag.m_128431_()) {
                ListTag typeList = superCreatureTag.m_128437_(modid, 8);
                Set<SuperCreatureType> types = ConcurrentHashMap.newKeySet();

                for (int i = 0; i < typeList.size(); i++) {
                    String typeName = typeList.m_128778_(i);
                    SuperCreatureType type = SuperCreatureType.fromString(typeName);
                    // Unknown names come back as NONE from fromString and are dropped.
                    if (type != SuperCreatureType.NONE) {
                        types.add(type);
                    }
                }

                // A mod with no valid types gets no entry, matching how the remove methods never
                // keep empty sets.
                if (!types.isEmpty()) {
                    modSuperCreatureTypes.put(modid, types);
                }
            }
        }

        // 加载全局设置
        if (data.m_128441_("GlobalHurtSameID")) {
            // Unlike the maps, the static flags keep their current value when the key is absent.
            globalHurtSameID = data.m_128471_("GlobalHurtSameID");
        }

        if (data.m_128441_("SuperCreatureEnabled")) {
            superCreatureEnabled = data.m_128471_("SuperCreatureEnabled");
        }

        // 加载阵营系统数据
        if (data.m_128425_("TraSystemTypes", 10)) {
            CompoundTag traSystemTag = data.m_128469_("TraSystemTypes");
            for (String modid : traSystemTag.m_128431_()) {
                ListTag typeList = traSystemTag.m_128437_(modid, 8);
                Set<TraSystemType> types = ConcurrentHashMap.newKeySet();

                for (int i = 0; i < typeList.size(); i++) {
                    String typeName = typeList.m_128778_(i);
                    TraSystemType type = TraSystemType.fromString(typeName);
                    if (type != TraSystemType.NONE) {
                        types.add(type);
                    }
                }

                if (!types.isEmpty()) {
                    modTraSystemTypes.put(modid, types);
                }
            }
        }

        // 加载生成限制数据
        if (data.m_128425_("SpawnLimits", 10)) {
            CompoundTag spawnLimitTag = data.m_128469_("SpawnLimits");
            for (String modid : spawnLimitTag.m_128431_()) {
                int limit = spawnLimitTag.m_128451_(modid);
                // Limits are handed back to TraSystemManager; only the values found in the data
                // are set.
                TraSystemManager.getInstance().setSpawnLimit(modid, limit);
            }
        }
    }

    /**
     * 超强生物类型枚举
     */
    public enum SuperCreatureType {
        /**
         * NONE is the fallback returned by fromString and is never stored; add methods and load
         * reject it.
         */
        NONE("none", "ability.ixbenor.none"), // 无能力
        MIN_HURT("minhurt", "ability.ixbenor.minhurt"), // 无法被一次击杀
        TRUE_HURT("truehurt", "ability.ixbenor.truehurt"), // 真实伤害
        LEARN_HURT("learnhurt", "ability.ixbenor.learnhurt"), // 学习伤害
        NO_SETHEALTH("noSetHealth", "ability.ixbenor.nosethealth"),
        NO_REMOVE("noRemove",
                "ability.ixbenor.noremove"),
        NO_MODBUFF("noModBuff", "ability.ixbenor.nomodbuff"),
        SUPER_EXCHANGE("superExchange", "ability.ixbenor.superexchange"),
        NO_SUMMON("noSummon", "ability.ixbenor.nosummon");

        private final String name;
        private final String translationKey;

        SuperCreatureType(String name, String translationKey) {
            this.name = name;
            this.translationKey = translationKey;
        }

        public String getName() {
            return name;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        public Component getDisplayName() {
            return Component.m_237115_(translationKey);
        }

        /**
         * Matching ignores case: "MINHURT" gives MIN_HURT, "nosethealth" gives NO_SETHEALTH; an
         * unknown string or null gives NONE.
         */
        public static SuperCreatureType fromString(String name) {
            for (SuperCreatureType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NONE;
        }

        /**
         * Lists every type except NONE and builds a new array on each call.
         */
        public static SuperCreatureType[] getAllTypes() {
            return new SuperCreatureType[] {
                    MIN_HURT, TRUE_HURT, LEARN_HURT, NO_SETHEALTH, NO_REMOVE,
                    NO_MODBUFF, SUPER_EXCHANGE, NO_SUMMON
            };
        }
    }

    /**
     * 阵营系统类型枚举
     */
    public enum TraSystemType {
        /**
         * NONE plays the same role here as in SuperCreatureType: a fallback that is never stored.
         */
        NONE("none", "ability.ixbenor.none"), // 无能力
        SPAWN_LIMIT("spawnlimit", "ability.ixbenor.spawnlimit"); // 生成限制

        private final String name;
        private final String translationKey;

        TraSystemType(String name, String translationKey) {
            this.name = name;
            this.translationKey = translationKey;
        }

        public String getName() {
            return name;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        public Component getDisplayName() {
            return Component.m_237115_(translationKey);
        }

        /**
         * Same case-insensitive lookup as SuperCreatureType.fromString, with NONE for any
         * unmatched name.
         */
        public static TraSystemType fromString(String name) {
            for (TraSystemType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NONE;
        }

        /**
         * Excludes NONE, leaving SPAWN_LIMIT as the only entry.
         */
        public static TraSystemType[] getAllTypes() {
            return new TraSystemType[] {
                    SPAWN_LIMIT
            };
        }
    }

    /**
     * 添加Modid的阵营系统类型
     */
    public void addTraSystemType(String modid, TraSystemType type) {
        // NONE is ignored so no mod ever has it stored.
        if (type == TraSystemType.NONE)
            return;
        // The set is created on first use as a concurrent key set; adding a type already present
        // changes nothing.
        modTraSystemTypes.computeIfAbsent(modid, k -> ConcurrentHashMap.newKeySet()).add(type);
    }

    /**
     * 移除Modid的阵营系统类型
     */
    public void removeTraSystemType(String modid, TraSystemType type) {
        Set<TraSystemType> types = modTraSystemTypes.get(modid);
        if (types != null) {
            // A mod with no entry is ignored; when its last type goes, the whole entry is removed.
            types.remove(type);
            if (types.isEmpty()) {
                modTraSystemTypes.remove(modid);
            }
        }
    }

    /**
     * 获取Modid的阵营系统类型
     */
    public Set<TraSystemType> getTraSystemTypes(String modid) {
        // Returns the stored set, not a copy, or an immutable empty set.
        return modTraSystemTypes.getOrDefault(modid, Collections.emptySet());
    }

    /**
     * 检查Modid是否具有特定的阵营系统类型
     */
    public boolean hasTraSystemType(String modid, TraSystemType type) {
        return getTraSystemTypes(modid).contains(type);
    }

    /**
     * 清除Modid的所有阵营系统类型
     */
    public void clearTraSystemTypes(String modid) {
        // Removes the whole entry; hasTraSystemType then gives false for every type.
        modTraSystemTypes.remove(modid);
    }

    /**
     * 添加Modid的超强生物类型
     */
    public void addSuperCreatureType(String modid, SuperCreatureType type) {
        // NONE is ignored, keeping it out of the sets that shouldProtectMob tests for emptiness.
        if (type == SuperCreatureType.NONE)
            return;
        modSuperCreatureTypes.computeIfAbsent(modid, k -> ConcurrentHashMap.newKeySet()).add(type);
    }

    /**
     * 移除Modid的超强生物类型
     */
    public void removeSuperCreatureType(String modid, SuperCreatureType type) {
        // Removing the last type drops the entry, which turns off shouldProtectMob for that mod.
        Set<SuperCreatureType> types = modSuperCreatureTypes.get(modid);
        if (types != null) {
            types.remove(type);
            if (types.isEmpty()) {
                modSuperCreatureTypes.remove(modid);
            }
        }
    }

    /**
     * 获取Modid的超强生物类型
     */
    public Set<SuperCreatureType> getSuperCreatureTypes(String modid) {
        // Returns the stored set, not a copy, or an immutable empty set when the mod has none.
        return modSuperCreatureTypes.getOrDefault(modid, Collections.emptySet());
    }

    /**
     * 检查Modid是否具有特定的超强生物类型
     */
    public boolean hasSuperCreatureType(String modid, SuperCreatureType type) {
        return getSuperCreatureTypes(modid).contains(type);
    }

    /**
     * 清除Modid的所有超强生物类型
     */
    public void clearSuperCreatureTypes(String modid) {
        // With the entry gone the mod has no abilities, so its entities are no longer protected.
        modSuperCreatureTypes.remove(modid);
    }
}
