// Stand-in of Minecraft 1.20.1 (not the game): a registry entry (direct value, or reference with key and tags).
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** value */
    T m_203334_();
    /** is(ResourceLocation) */
    boolean m_203373_(ResourceLocation id);
    /** is(ResourceKey) */
    boolean m_203565_(ResourceKey<T> key);
    /** is(TagKey) */
    boolean m_203656_(TagKey<T> tag);
    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();
    /** tags */
    default java.util.stream.Stream<TagKey<T>> m_203616_() { return java.util.stream.Stream.empty(); }

    default T value() { return m_203334_(); }

    /** direct */
    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        public T m_203334_() { return value; }
        public boolean m_203373_(ResourceLocation id) { return false; }
        public boolean m_203565_(ResourceKey<T> key) { return false; }
        public boolean m_203656_(TagKey<T> tag) { return false; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
    }

    /**
     * Key and value are fixed at construction here, while the game's references can start unbound,
     * get bound later by their registry, and throw if read before that.
     */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** key */
        public ResourceKey<T> m_205785_() { return key; }
        public T m_203334_() { return value; }
        public boolean m_203373_(ResourceLocation id) { return key.m_135782_().equals(id); }
        public boolean m_203565_(ResourceKey<T> k) { return key == k; }
        public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        public java.util.stream.Stream<TagKey<T>> m_203616_() { return tags.stream(); }
        /** Stand-in: the tags this entry is in (a loader adds to it). */
        public Set<TagKey<T>> standInTags() { return tags; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
