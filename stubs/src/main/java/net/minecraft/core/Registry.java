// Stand-in of Minecraft 1.20.1 (not the game): a registry of entries by id (see MappedRegistry).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    /** key */
    ResourceKey<? extends Registry<T>> m_123023_();
    /** getKey */
    ResourceLocation m_7981_(T value);
    /** getResourceKey */
    Optional<ResourceKey<T>> m_7854_(T value);
    /** get(ResourceLocation) */
    T m_7745_(ResourceLocation id);
    /** get(ResourceKey) */
    T m_6246_(ResourceKey<T> key);
    /** getOptional */
    default Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }
    /** containsKey */
    boolean m_7804_(ResourceLocation id);
    /** keySet */
    Set<ResourceLocation> m_6566_();
    /** getHolder */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    /** getHolderOrThrow */
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }
    /** wrapAsHolder */
    Holder<T> m_263177_(T value);
    /** getTagOrEmpty */
    Iterable<Holder<T>> m_206058_(TagKey<T> tag);

    /** Stand-in: add an entry (a second value under a taken id is refused). */
    Holder.Reference<T> standInRegister(ResourceLocation id, T value);

    /** register(registry, id, value) */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        registry.standInRegister(id, value);
        return value;
    }

    /** register(registry, key, value) */
    static <V, T extends V> T m_194579_(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.standInRegister(key.m_135782_(), value);
        return value;
    }
}
