// Stand-in of Minecraft 1.20.1 (not the game): the fluid in a block (type, amount 0..8, source or not).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean source;

    FluidState(Fluid fluid, int amount, boolean source) {
        this.fluid = fluid;
        this.amount = amount;
        this.source = source;
    }

    /** getType */
    public Fluid m_76152_() { return fluid; }
    /** isEmpty */
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
    /** isSource */
    public boolean m_76170_() { return source; }
    /** getAmount */
    public int m_76186_() { return amount; }
    /** is(TagKey): the fluid's registry entry carries the tag */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return BuiltInRegistries.f_257020_.m_263177_(fluid).m_203656_(tag);
    }
    /** getHeight: full when the same fluid is above, else amount / 9 */
    public float m_76155_(BlockGetter level, BlockPos pos) {
        if (m_76178_()) return 0.0F;
        Fluid above = level.m_6425_(pos.m_7494_()).m_76152_();
        boolean same = above == fluid || above == Fluids.standInOther(fluid);
        return same ? 1.0F : amount / 9.0F;
    }

    @Override public String toString() {
        return "FluidState{" + BuiltInRegistries.f_257020_.m_7981_(fluid) + ", amount=" + amount + "}";
    }
}
