// Stand-in of Minecraft 1.20.1 (not the game): melee goal with reach and attack interval (not run).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    /** getAttackReachSqr: (2 * own width)^2 + target width. */
    protected double m_6639_(LivingEntity target) {
        double w = mob.m_20205_() * 2.0F;
        return w * w + target.m_20205_();
    }

    /** getAttackInterval: 20 ticks. */
    protected int m_25566_() { return 20; }
}
