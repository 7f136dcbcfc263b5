package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Stand-in for Forge's IEventBus, written for this mod: registration of listeners and posting of events. */
public interface IEventBus {
    /** An instance registers its non-static {@link SubscribeEvent} methods, a Class its static ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    /** Returns whether the event ended cancelled. */
    boolean post(Event event);
}
