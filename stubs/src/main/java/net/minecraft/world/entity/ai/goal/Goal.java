// Stand-in of Minecraft 1.20.1 (not the game): a goal; kept by a GoalSelector, never run (no AI).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    /** canUse */
    public abstract boolean m_8036_();
}
