// Stand-in of Minecraft 1.20.1 (not the game): whether tooltips are advanced.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** NORMAL / ADVANCED */
    Default f_256752_ = new Default(false, false);
    Default f_256730_ = new Default(true, false);

    /** isAdvanced */
    boolean m_7050_();
    /** isCreative */
    default boolean m_257552_() { return false; }

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        public boolean m_7050_() { return advanced; }
        public boolean m_257552_() { return creative; }
    }
}
