// Stand-in of Minecraft 1.20.1 (not the game): one block with a value for each of its properties (interned per block).
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    /** Made by Block only (states are interned: one object per block and values). */
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Map.copyOf(values);
    }

    /** getBlock */
    public Block m_60734_() { return owner; }
    /** is(Block) */
    public boolean m_60713_(Block block) { return owner == block; }
    /** isAir */
    public boolean m_60795_() { return owner.standInProperties().isAir; }
    /** canBeReplaced (air, fluids and replaceable blocks) */
    public boolean m_247087_() {
        BlockBehaviour.Properties p = owner.standInProperties();
        return p.isAir || p.replaceable || owner instanceof LiquidBlock;
    }
    /** hasBlockEntity */
    public boolean m_155947_() { return owner.standInProperties().hasBlockEntity; }
    /** hasProperty */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    /** getValue */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.m_61709_().cast(v);
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        return owner.standInState(next);
    }

    /** Stand-in: the property values of this state. */
    public Map<Property<?>, Comparable<?>> standInValues() { return values; }

    /** getDestroySpeed (hardness; -1 for unbreakable) */
    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.standInProperties().destroyTime; }
    /** getLightEmission */
    public int m_60791_() { return owner.standInProperties().lightEmission.applyAsInt(this); }
    /** getShape: full cube for every block but air and liquids */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return m_60795_() || owner instanceof LiquidBlock ? Shapes.m_83040_() : Shapes.m_83144_();
    }
    /** getCollisionShape: full cube for solid blocks; empty for air, liquids and no-collision blocks */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.standInProperties().hasCollision && !m_60795_() && !(owner instanceof LiquidBlock) ? Shapes.m_83144_() : Shapes.m_83040_();
    }
    /** getFluidState */
    public FluidState m_60819_() { return owner.m_5888_(this); }

    @Override public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
