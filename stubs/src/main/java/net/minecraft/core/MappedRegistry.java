/*
 * Keeps maps both ways in registration order; registering an id again changes what get returns,
 * but the old value keeps its key.
 */
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

/** Stand-in for Minecraft's MappedRegistry, written for this mod: ids and values both ways, in order. */
public class MappedRegistry<T> implements Registry<T>, IForgeRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    @Override
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public T get(ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    @Override
    public T getValue(ResourceLocation id) {
        return get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
