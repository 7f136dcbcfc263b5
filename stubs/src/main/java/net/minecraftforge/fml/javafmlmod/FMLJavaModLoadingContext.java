package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/** Stand-in for FML's FMLJavaModLoadingContext, written for this mod: gives the mod being loaded its mod event bus. */
public class FMLJavaModLoadingContext {
    private static volatile FMLJavaModLoadingContext current;

    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    /** The context the loader set for the mod being constructed. */
    public static FMLJavaModLoadingContext get() {
        return current;
    }

    /** Stand-in only: the loader sets the context before constructing the mod. */
    public static void setCurrent(FMLJavaModLoadingContext context) {
        current = context;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
