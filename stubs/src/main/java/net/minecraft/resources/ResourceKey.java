package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceKey, written for this mod: a typed wrapper around a location. */
public class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    /**
     * No registry key here, unlike Minecraft's create(registry, location); equality uses the
     * location only.
     */
    public static <T> ResourceKey<T> create(ResourceLocation location) {
        return new ResourceKey<>(location);
    }

    /** location */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + location + "]";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && location.equals(key.location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }
}
