package ixbenor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Super Exchange 配置 - config/ixbenor_super_exchange.json
 *
 * Singleton read with Gson on the first getInstance call and again on reload. A missing file is
 * written with the defaults; a file that cannot be read leaves the defaults in place.
 */
public class SuperExchangeConfig {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "ixbenor_super_exchange.json";

    private static SuperExchangeConfig instance;

    private GlobalConfig config = new GlobalConfig();

    private SuperExchangeConfig() {
    }

    public static synchronized SuperExchangeConfig getInstance() {
        if (instance == null) {
            instance = new SuperExchangeConfig();
            instance.load();
        }
        return instance;
    }

    /**
     * 重新读取配置文件
     */
    public synchronized void reload() {
        load();
    }

    public GlobalConfig getConfig() {
        return config;
    }

    /**
     * @return the settings for that mod, or null when the file has none
     */
    public ModSpecificConfig getModSpecificConfig(String modId) {
        return config.modSpecificConfigs.get(modId);
    }

    private void load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
        config = new GlobalConfig();

        if (!Files.exists(path)) {
            save(path);
            return;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            GlobalConfig loaded = GSON.fromJson(reader, GlobalConfig.class);
            // An empty file gives null.
            if (loaded != null) {
                config = loaded;
            }
            LOGGER.info("已加载超级交换配置: {}", path);
        } catch (IOException | JsonParseException e) {
            LOGGER.error("读取超级交换配置失败，使用默认值: {}", path, e);
        }
    }

    private void save(Path path) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(config), StandardCharsets.UTF_8);
            LOGGER.info("已写入默认超级交换配置: {}", path);
        } catch (IOException e) {
            LOGGER.error("写入超级交换配置失败: {}", path, e);
        }
    }

    /**
     * Whole file. Gson fills only the fields present in the file, so the others keep the values
     * set here.
     */
    public static class GlobalConfig {
        public DefaultConversion defaultConversion = new DefaultConversion();
        public Map<String, ModSpecificConfig> modSpecificConfigs = new LinkedHashMap<>();
    }

    /**
     * 默认转换: killed entity paths containing a category are matched to the killer mod's entity
     * paths containing it.
     */
    public static class DefaultConversion {
        public boolean enabled = true;
        public List<String> entityCategories = new ArrayList<>(List.of("zombie", "skeleton", "spider", "creeper"));
    }

    /**
     * Settings for one target mod, keyed by its mod id in modSpecificConfigs.
     */
    public static class ModSpecificConfig {
        /**
         * Full registry name of the killed entity -> replacement entity id.
         */
        public Map<String, String> specificConversions = new LinkedHashMap<>();
        /**
         * Keyword in the killed entity's path -> replacement entity id.
         */
        public Map<String, String> coarseConversions = new LinkedHashMap<>();
        public List<HealthTier> healthTiers = new ArrayList<>();
        public String defaultEntity;
    }

    /**
     * 血量层级
     */
    public static class HealthTier {
        public String name;
        public float minHealth;
        public float maxHealth;
        public List<EntityWeight> entities = new ArrayList<>();

        // Both bounds are inclusive: minHealth <= health <= maxHealth.
        public boolean containsHealth(float health) {
            return health >= minHealth && health <= maxHealth;
        }
    }

    /**
     * 实体权重
     */
    public static class EntityWeight {
        public String entityId;
        public int weight;
    }
}
