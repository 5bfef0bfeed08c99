// Stand-in of Minecraft 1.20.1 (not the game): idle look goal (not run).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) { this.mob = mob; }

    @Override
    public boolean m_8036_() { return false; }
}
