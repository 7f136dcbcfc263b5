package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Registry, written for this mod: the key of a registered value. */
public interface Registry<T> extends Iterable<T> {
    /** getKey: the value's id, or null when it is not registered. */
    ResourceLocation m_7981_(T value);

    T get(ResourceLocation id);
}
