// Stand-in of Minecraft 1.20.1 (not the game): a named tag of one registry (membership is held by Holder.Reference).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
    private static final java.util.Map<String, TagKey<?>> VALUES = new java.util.concurrent.ConcurrentHashMap<>();

    /** create (interned) */
    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.m_135782_() + " #" + id, k -> new TagKey<>(registry, id));
    }

    public ResourceLocation location() { return f_203868_; }
    @Override public String toString() { return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]"; }
}
