package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge's IForgeRegistry, written for this mod: lookups by value and by id. */
public interface IForgeRegistry<T> extends Iterable<T> {
    ResourceLocation getKey(T value);

    /** The registered value, or null for an unknown or null id. */
    T getValue(ResourceLocation id);
}
