// Stand-in of Minecraft 1.20.1 (not the game): a level seen by blocks (read and write blocks).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    /** setBlock(pos, state, flags): 16 = no neighbour shape updates; returns whether the block changed */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    /** removeBlock: sets air */
    boolean m_7471_(BlockPos pos, boolean isMoving);
    /** isClientSide */
    boolean m_5776_();
}
