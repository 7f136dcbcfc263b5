package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.fml.config.ModConfig;

/** Stand-in for FML's ModContainer, written for this mod: a mod id and the configs the mod added. */
public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public void addConfig(ModConfig config) {
        configs.add(config);
    }

    /** The configs in the order they were added. */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
