package com.telrora.block;

import com.telrora.registry.ModBlocks;
import com.telrora.registry.ModParticles;
import com.telrora.skill.ShadowDomain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.MultifaceSpreader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;

/**
 * Shadow ink: a multiface block, like lichen, that can also rest on a still-water surface.
 *
 * <p>Every piece of ink removes itself after a random lifespan. When that time comes while
 * {@link ShadowDomain#protects} holds for its position, it stays and a fresh lifespan is rolled
 * instead.
 */
public class ShadowInkBlock extends MultifaceBlock {

    private static final int MIN_LIFE = 600;   // ≈30 s
    private static final int MAX_LIFE = 1600;  // ≈80 s

    /**
     * One spreader per block instance, returned on every call below.
     */
    private final MultifaceSpreader spreader = new MultifaceSpreader(this);

    public ShadowInkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MultifaceSpreader m_213612_() {
        return spreader;
    }

    /**
     * Newly placed ink schedules its own decay.
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Decay is scheduled only on the server side; client-side placement schedules nothing.
        if (level instanceof ServerLevel server) {
            scheduleDecay(server, pos);
        }
    }

    /**
     * The tick is scheduled for the registered ink block, so it reaches this block's tick handler
     * only while the position still holds ink.
     */
    public static void scheduleDecay(ServerLevel level, BlockPos pos) {
        // The random bound is exclusive: 600 + 0..999 gives a delay of 600 to 1599 ticks.
        level.m_186460_(pos, ModBlocks.SHADOW_INK.get(),
            MIN_LIFE + level.f_46441_.m_188503_(MAX_LIFE - MIN_LIFE));
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Protected ink never decays; each due tick only rolls a new lifespan, so the ink outlasts
        // the protection by up to one more lifespan.
        if (ShadowDomain.protects(level, pos)) {
            scheduleDecay(level, pos);
            return;
        }
        // Removes the whole block, every face at once, not just the face that decayed.
        level.m_7471_(pos, false);
    }

    /**
     * A face resting on a still-water surface is kept as it is; every other update goes through
     * the vanilla multiface handling.
     */
    @Override
    public BlockState m_7417_(BlockState state, Direction face, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Water offers no face to hang from, so without this the vanilla handling would drop a
        // face resting on water. Only faces the state actually has are kept this way.
        if (m_153900_(state, face) && isWaterSurface(level, neighborPos)) {
            return state;
        }
        return super.m_7417_(state, face, neighborState, level, pos, neighborPos);
    }

    /**
     * Grow one face of ink — materialising the seed block if there is none — only where ink
     * is allowed to grow: on a face it isn't already on, onto a neighbour it can hang
     * from, into air or replaceables. Returns whether anything changed.
     */
    public static boolean growFace(Level level, BlockPos pos, Direction face) {
        BlockState here = level.m_8055_(pos);
        BlockState base;
        // Ink merges into existing ink. Air or replaceables start from the default state with no
        // face set. Any other block stops growth.
        if (here.m_60713_(ModBlocks.SHADOW_INK.get())) {
            base = here;
        } else if (here.m_60795_() || here.m_247087_()) {
            base = ModBlocks.SHADOW_INK.get().m_49966_();
        } else {
            return false;
        }

        BooleanProperty property = m_153933_(face);
        // An already-set face reports no change rather than rewriting the same state.
        if (base.m_61143_(property)) {
            return false;
        }
        if (!canAttach(level, pos, face)) {
            return false;
        }
        level.m_46597_(pos, base.m_61124_(property, true));
        return true;
    }

    public static boolean canAttach(BlockGetter level, BlockPos pos, Direction face) {
        BlockPos neighbor = pos.m_121945_(face);
        BlockState neighborState = level.m_8055_(neighbor);
        // The vanilla rule comes first; water only matters when it fails.
        if (MultifaceBlock.m_153829_(level, face, neighbor, neighborState)) {
            return true;
        }
        // A downward face may also rest on a still-water surface.
        return face == Direction.DOWN && isWaterSurface(level, neighbor);
    }

    private static boolean isWaterSurface(BlockGetter level, BlockPos pos) {
        FluidState fluid = level.m_6425_(pos);
        // Only a source block counts, so flowing water never carries ink.
        return fluid.m_205070_(FluidTags.f_13131_) && fluid.m_76170_();
    }

    /** Ink with a downward face sends a single ripple particle on each random tick. */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!m_153900_(state, Direction.DOWN)) {
            return;
        }
        // One particle at the cell centre, just above its floor, with no spread or speed.
        level.m_8767_(ModParticles.SHADOW_RIPPLE.get(),
            pos.m_123341_() + 0.5, pos.m_123342_() + 0.05, pos.m_123343_() + 0.5,
            1, 0.0, 0.0, 0.0, 0.0);
    }
}
