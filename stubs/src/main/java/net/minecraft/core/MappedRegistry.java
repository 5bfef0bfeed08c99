// Stand-in of Minecraft 1.20.1 (not the game): the one Registry implementation, insertion-ordered maps.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Registering a taken id with the same value returns the existing holder here, and a value already
 * held under another id is silently re-pointed; Minecraft's MappedRegistry throws on any duplicate
 * key or value. There is no freezing or numeric id map, and tag lookups scan every entry.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }

    public synchronized Holder.Reference<T> standInRegister(ResourceLocation id, T value) {
        Holder.Reference<T> old = byId.get(id);
        if (old != null) {
            if (old.m_203334_() == value) return old;
            throw new IllegalStateException("Duplicate id " + id + " in " + key.m_135782_());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.m_205785_().m_135782_();
    }

    public Optional<ResourceKey<T>> m_7854_(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? Optional.empty() : Optional.of(r.m_205785_());
    }

    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> r = id == null ? null : byId.get(id);
        return r == null ? null : r.m_203334_();
    }

    public T m_6246_(ResourceKey<T> k) { return k == null ? null : m_7745_(k.m_135782_()); }
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }

    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        return Optional.ofNullable(byId.get(k.m_135782_()));
    }

    public Holder<T> m_263177_(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r : Holder.m_205709_(value);
    }

    public Iterable<Holder<T>> m_206058_(TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        for (Holder.Reference<T> r : byId.values()) if (r.m_203656_(tag)) out.add(r);
        return out;
    }

    /** Stand-in: put the entries with these ids into a tag. */
    @SafeVarargs
    public final void standInTag(TagKey<T> tag, ResourceKey<T>... keys) {
        for (ResourceKey<T> k : keys) {
            Holder.Reference<T> r = byId.get(k.m_135782_());
            if (r != null) r.standInTags().add(tag);
        }
    }

    @Override public Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> r : byId.values()) values.add(r.m_203334_());
        return values.iterator();
    }

    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
