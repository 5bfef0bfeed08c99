// Stand-in of Minecraft 1.20.1 (not the game): who may be targeted (alive, not self, not a spectator).
package net.minecraft.world.entity.ai.targeting;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private boolean checkLineOfSight = true;

    private TargetingConditions() {}

    /** forCombat */
    public static TargetingConditions m_148353_() { return new TargetingConditions(); }

    /** ignoreLineOfSight (there is no visibility model here, so it changes nothing). */
    public TargetingConditions m_148355_() { checkLineOfSight = false; return this; }

    /** test(source, target) */
    public boolean m_26885_(@Nullable LivingEntity source, LivingEntity target) {
        return source != target && target.m_6084_() && !target.m_5833_();
    }
}
