package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** Stand-in for Minecraft's LootParams, written for this mod: the level and parameters of a loot roll. */
public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final LootContextParamSet set;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, LootContextParamSet set) {
        this.level = level;
        this.params = params;
        this.set = set;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public LootContextParamSet getParamSet() {
        return set;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        /** withParameter */
        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** create */
        public LootParams m_287235_(LootContextParamSet set) {
            return new LootParams(level, params, set);
        }
    }
}
