package net.minecraftforge.fml.config;

import java.util.Locale;

import com.electronwill.nightconfig.core.CommentedConfig;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;

/** Stand-in for FML's ModConfig, written for this mod: a spec, its type, its owner and its file name. */
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private volatile CommentedConfig configData;

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    /** File name {@code <modid>-<type>.toml}. */
    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container) {
        this(type, spec, container, container.getModId() + "-" + type.extension() + ".toml");
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    /** The data last loaded from the file (null before loading). */
    public CommentedConfig getConfigData() {
        return configData;
    }

    void setConfigData(CommentedConfig configData) {
        this.configData = configData;
    }
}
