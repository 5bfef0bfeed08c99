// Stand-in of Minecraft 1.20.1 (not the game): shared block behaviour (the overridable hooks) and the Properties builder.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    public BlockBehaviour(Properties properties) { this.properties = properties; }

    /** Stand-in: the properties this block was made with. */
    public Properties standInProperties() { return properties; }

    /** onPlace: the level calls it (server side) after this state was set. */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {}
    /** updateShape: a neighbour in direction {@code face} changed to {@code neighborState}; returns the new state. */
    public BlockState m_7417_(BlockState state, Direction face, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }
    /** tick: a scheduled block tick came due. */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    /** randomTick (no random ticks are run here). */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    /** getFluidState */
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }

    public static class Properties {
        public MapColor mapColor;
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean isAir;
        public boolean replaceable;
        public boolean randomTicks;
        public boolean spawnParticlesOnBreak = true;
        public boolean hasBlockEntity;
        public float destroyTime;
        public float explosionResistance;
        public SoundType soundType = SoundType.f_56744_;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public ToIntFunction<BlockState> lightEmission = s -> 0;

        /** of */
        public static Properties m_284310_() { return new Properties(); }
        /** mapColor */
        public Properties m_284180_(MapColor color) { mapColor = color; return this; }
        /** noCollission */
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        /** noOcclusion */
        public Properties m_60955_() { canOcclude = false; return this; }
        /** instabreak */
        public Properties m_60966_() { return m_60913_(0.0F, 0.0F); }
        /** strength(destroyTime, explosionResistance) */
        public Properties m_60913_(float destroy, float resist) { destroyTime = destroy; explosionResistance = Math.max(0, resist); return this; }
        /** replaceable */
        public Properties m_280170_() { replaceable = true; return this; }
        /** noParticlesOnBreak */
        public Properties m_222994_() { spawnParticlesOnBreak = false; return this; }
        /** randomTicks */
        public Properties m_60977_() { randomTicks = true; return this; }
        /** sound */
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        /** pushReaction */
        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; }
        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        /** Stand-in: marks the block as air (vanilla's air()). */
        public Properties standInAir() { isAir = true; hasCollision = false; return this; }
        /** Stand-in: the block holds a block entity (vanilla's EntityBlock, such as a chest's contents). */
        public Properties standInBlockEntity() { hasBlockEntity = true; return this; }
    }
}
