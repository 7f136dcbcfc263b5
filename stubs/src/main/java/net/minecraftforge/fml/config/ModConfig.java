/*
 * Keeps the spec, owner and file name but drops the type argument, which FML's ModConfig keeps and
 * returns from getType.
 */
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;

/** Stand-in for FML's ModConfig, written for this mod: a spec, its owner and its file name. */
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final ForgeConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container, String fileName) {
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    /** File name {@code <modid>-<type>.toml}. */
    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container) {
        this(type, spec, container, container.getModId() + "-" + type.extension() + ".toml");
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
}
