// Stand-in of Minecraft 1.20.1 (not the game): a block type; its states are interned, the first value of each property is the default.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) { super(properties); }

    /** Stand-in: the state properties of this block (vanilla's createBlockStateDefinition). */
    protected List<Property<?>> standInStateProperties() { return List.of(); }

    /** defaultBlockState */
    public synchronized BlockState m_49966_() {
        if (defaultState == null) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (Property<?> p : standInStateProperties()) values.put(p, p.m_6908_().iterator().next());
            defaultState = standInState(values);
        }
        return defaultState;
    }

    /** Stand-in: the one state of this block with these values. */
    public synchronized BlockState standInState(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
