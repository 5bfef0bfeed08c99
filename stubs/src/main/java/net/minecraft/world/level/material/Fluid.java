// Stand-in of Minecraft 1.20.1 (not the game): a fluid type (empty, water or lava; still or flowing).
package net.minecraft.world.level.material;

public class Fluid {
    private final boolean source;
    private final FluidState[] states = new FluidState[9];

    /** source: the still kind (each of its states is a source); otherwise flowing (amounts 1..8) or empty */
    public Fluid(boolean source) {
        this.source = source;
        for (int i = 0; i <= 8; i++) states[i] = new FluidState(this, i, source && i == 8);
    }

    /** defaultFluidState (empty has amount 0, the others 8) */
    public FluidState m_76145_() { return states[this == Fluids.f_76191_ ? 0 : 8]; }

    /** Stand-in: the state of this fluid with an amount 0..8. */
    public FluidState standInState(int amount) { return states[Math.max(0, Math.min(8, amount))]; }
}
