// Stand-in of Minecraft 1.20.1 (not the game): a block with a face on any of its six sides (lichen-like).
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> FACES = new EnumMap<>(Direction.class);
    static {
        for (Direction d : Direction.values()) FACES.put(d, BooleanProperty.m_61465_(d.m_122433_()));
    }

    public MultifaceBlock(Properties properties) { super(properties); }

    @Override protected List<Property<?>> standInStateProperties() { return List.copyOf(FACES.values()); }

    /** getSpreader */
    public abstract MultifaceSpreader m_213612_();

    /** getFaceProperty */
    public static BooleanProperty m_153933_(Direction face) { return FACES.get(face); }

    /** hasFace */
    public static boolean m_153900_(BlockState state, Direction face) {
        BooleanProperty p = m_153933_(face);
        return state.m_61138_(p) && state.m_61143_(p);
    }

    /** canAttachTo: the neighbour offers a full face (here: a full collision cube) */
    public static boolean m_153829_(BlockGetter level, Direction face, BlockPos neighborPos, BlockState neighborState) {
        return !neighborState.m_60812_(level, neighborPos).m_83281_();
    }

    /** updateShape: a face whose support is gone is dropped; no face left becomes air */
    @Override
    public BlockState m_7417_(BlockState state, Direction face, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (m_153900_(state, face) && !m_153829_(level, face, neighborPos, neighborState)) {
            state = state.m_61124_(m_153933_(face), false);
        }
        for (Direction d : Direction.values()) if (m_153900_(state, d)) return state;
        return Blocks.f_50016_.m_49966_();
    }
}
