// Stand-in of Forge 47 (not Forge): IForgeRegistry over one of the game's registries (C2's MappedRegistry).
package net.minecraftforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> registry;

    public ForgeRegistry(Registry<V> registry) { this.registry = registry; }

    public Registry<V> standInVanilla() { return registry; }

    @Override public ResourceLocation getRegistryName() { return registry.m_123023_().m_135782_(); }
    @Override public void register(ResourceLocation key, V value) { registry.standInRegister(key, value); }
    @Override public boolean containsKey(ResourceLocation key) { return registry.m_7804_(key); }
    @Override public V getValue(ResourceLocation key) { return registry.m_7745_(key); }
    @Override public ResourceLocation getKey(V value) { return registry.m_7981_(value); }
    @Override public Optional<ResourceKey<V>> getResourceKey(V value) { return registry.m_7854_(value); }
    @Override public Optional<Holder<V>> getHolder(V value) { return getResourceKey(value).flatMap(k -> registry.m_203636_(k).map(h -> h)); }
    @Override public String toString() { return "ForgeRegistry[" + getRegistryName() + "]"; }
}
