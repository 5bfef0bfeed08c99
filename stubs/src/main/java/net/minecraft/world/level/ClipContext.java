// Stand-in of Minecraft 1.20.1 (not the game): the settings of a block ray cast (which shapes and fluids stop it).
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    @Nullable private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    /** getFrom, getTo */
    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }

    // does the ray stop in this block (its shape, or its fluid when the context asks for fluids)?
    boolean stopsAt(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        boolean solid = block == Block.OUTLINE ? !state.m_60808_(level, pos).m_83281_() : !state.m_60812_(level, pos).m_83281_();
        if (solid) return true;
        FluidState fs = level.m_6425_(pos);
        if (fs.m_76178_()) return false;
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> fs.m_76170_();
            case ANY -> true;
            case WATER -> fs.m_205070_(net.minecraft.tags.FluidTags.f_13131_);
        };
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
