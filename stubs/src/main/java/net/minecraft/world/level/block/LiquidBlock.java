// Stand-in of Minecraft 1.20.1 (not the game): water and lava blocks; level 0 is a source, 1..15 flowing.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    /** LEVEL */
    public static final IntegerProperty f_54688_ = IntegerProperty.m_61631_("level", 0, 15);
    private final Fluid source;
    private final Fluid flowing;

    public LiquidBlock(Fluid source, Fluid flowing, Properties properties) {
        super(properties);
        this.source = source;
        this.flowing = flowing;
    }

    @Override protected List<Property<?>> standInStateProperties() { return List.of(f_54688_); }

    @Override public FluidState m_5888_(BlockState state) {
        int level = state.m_61143_(f_54688_);
        // Levels 8 to 15 give a flowing fluid of amount 1 here, where vanilla gives a falling
        // fluid of amount 8.
        return level == 0 ? source.m_76145_() : flowing.standInState(Math.max(1, 8 - Math.min(level, 7)));
    }
}
