package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/**
 * Stand-in for Minecraft's LootParams, written for this mod: the parameters of a loot roll, which
 * the stand-in's loot tables (one stack of each listed item) do not read.
 */
public class LootParams {
    private LootParams() {
    }

    public static class Builder {
        public Builder(ServerLevel level) {
        }

        /** withParameter */
        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            return this;
        }

        /** create */
        public LootParams m_287235_(LootContextParamSet set) {
            return new LootParams();
        }
    }
}
