package net.minecraftforge.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for FML's ModList, written for this mod: the loaded mods' containers by mod id, filled by the loader. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new ConcurrentHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Stand-in only: the loader adds each mod's container. */
    public static void add(ModContainer container) {
        INSTANCE.containers.put(container.getModId(), container);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
