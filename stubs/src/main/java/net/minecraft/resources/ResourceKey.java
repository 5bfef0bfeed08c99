// Stand-in of Minecraft 1.20.1 (not the game): a registry id plus an entry id, interned.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

public class ResourceKey<T> {
    /**
     * Holds strong references, so interned keys are never freed, unlike the game, whose intern map
     * keeps its values weakly.
     */
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    /** create */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        return intern(registry.location, id);
    }

    /** createRegistryKey */
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation id) {
        return intern(new ResourceLocation("minecraft", "root"), id);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation reg, ResourceLocation id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(reg + " / " + id, k -> new ResourceKey<>(reg, id));
    }

    /** location */
    public ResourceLocation m_135782_() { return location; }
    public ResourceLocation location() { return location; }
    /** registry */
    public ResourceLocation m_211136_() { return registryName; }

    /** isFor */
    public boolean m_135783_(ResourceKey<? extends Registry<?>> registry) {
        return registryName.equals(registry.location);
    }

    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
