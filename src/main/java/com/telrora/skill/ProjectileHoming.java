package com.telrora.skill;

import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Player-thrown projectiles fly faster with the thrower's throw progress and, once that
 * progress reaches {@link #NEED}, steer toward the nearest valid target ahead of them.
 */
public final class ProjectileHoming {

    /** Throw progress needed before a projectile may steer. */
    private static final float NEED = 1.0f;

    /** Turn rate at exactly NEED progress ... */
    private static final double TURN_BASE = 0.18;
    /** ... growing per unit of progress past NEED ... */
    private static final double TURN_STEP = 0.03;
    /** ... up to this cap. */
    private static final double TURN_MAX = 0.45;

    /** Search radius in blocks at exactly NEED progress ... */
    private static final double RANGE_BASE = 12.0;
    /** ... growing per unit of progress past NEED ... */
    private static final double RANGE_STEP = 1.6;
    /** ... up to this cap, which also bounds how far a locked target may be. */
    private static final double RANGE_MAX = 28.0;

    /** Gained speed multiplier per unit of throw progress. */
    private static final double SPEED_STEP = 0.10;
    /** At most double speed. */
    private static final double SPEED_MAX = 2.0;

    /** Marks a projectile whose speed was already boosted. */
    private static final String SPEED_TAG = "telrora_speed_boosted";

    /** A candidate must lie roughly ahead of the shot's heading. */
    private static final double FORWARD_DOT = 0.2;

    /** Marks that homing switched the projectile's gravity off, so release can restore it. */
    private static final String GRAVITY_TAG = "telrora_homing_gravity";

    private ProjectileHoming() {}

    /**
     * Once, at launch, scales a player-thrown projectile's velocity by its thrower's
     * throw progress.
     */
    public static void applySpeedBoost(Projectile projectile) {
        if (!(projectile.m_9236_() instanceof ServerLevel)) return;
        // Launch ticks only.
        if (projectile.f_19797_ > 1) return;
        if (projectile.getPersistentData().m_128471_(SPEED_TAG)) return;
        if (!(projectile.m_19749_() instanceof Player thrower)) return;
        float throwProgress = AdaptationManager.data(thrower).get(Track.DAILY, "daily:throw");
        double boost = speedMultiplier(throwProgress);
        if (boost <= 1.0) return;
        Vec3 motion = projectile.m_20184_();
        // A projectile with no motion is left untagged, so it can still be boosted if it gains
        // speed on its next launch tick.
        if (motion.m_82556_() < 1.0e-6) return;
        projectile.getPersistentData().m_128379_(SPEED_TAG, true);
        projectile.m_20256_(motion.m_82490_(boost));
        projectile.f_19812_ = true;
    }

    /** Velocity multiplier for a given throw progress, capped at {@link #SPEED_MAX}. */
    public static double speedMultiplier(float throwProgress) {
        if (throwProgress <= 0.0f) return 1.0;
        // Progress 4 gives 1.4. Progress 10 or more gives the 2.0 cap.
        return Math.min(SPEED_MAX, 1.0 + throwProgress * SPEED_STEP);
    }

    /**
     * Called once per tick per flying projectile — returns the entity id to remember as the
     * locked target, or {@code -1} once the lock is released.
     */
    public static int steer(Projectile projectile, int lockedId) {
        if (!(projectile.m_9236_() instanceof ServerLevel level)) return lockedId;
        if (projectile.f_19797_ < 2) return lockedId; // let the shot clear the launcher
        if (!(projectile.m_19749_() instanceof Player thrower)) return release(projectile);

        float throwProgress = AdaptationManager.data(thrower).get(Track.DAILY, "daily:throw");
        if (throwProgress < NEED) return release(projectile);
        Vec3 motion = projectile.m_20184_();
        double speed = motion.m_82553_();
        // Speed is kept from here on. Steering changes only the direction, and a near-stationary
        // shot cannot steer.
        if (speed < 1.0e-4) return release(projectile);
        Vec3 heading = motion.m_82541_();

        // An existing lock is preferred over a nearer new candidate, so the target does not hop
        // between entities.
        LivingEntity target = resolveLocked(level, projectile, thrower, lockedId);
        if (target == null) target = findNearest(level, projectile, thrower, heading, throwProgress);
        if (target == null) return release(projectile);

        // Progress 1 gives 0.18, progress 5 gives 0.30, and progress 10 or more gives the 0.45
        // cap.
        double turn = Math.min(TURN_MAX, TURN_BASE + (throwProgress - NEED) * TURN_STEP);
        Vec3 aim = target.m_20191_().m_82399_().m_82546_(projectile.m_20182_()).m_82541_();
        // Moves the heading by the turn fraction toward the aim, then restores the original speed.
        // A turn of 1 would point straight at the target.
        Vec3 steered = heading.m_82549_(aim.m_82546_(heading).m_82490_(turn)).m_82541_().m_82490_(speed);
        projectile.m_20256_(steered);
        // The tag is set only when homing itself switched gravity off. Release therefore never
        // re-enables gravity on a projectile that started without it.
        if (!projectile.m_20068_() && !gravityHeld(projectile)) {
            projectile.m_20242_(true);
            setGravityHeld(projectile, true);
        }
        projectile.f_19812_ = true;
        return target.m_19879_();
    }

    /** Releases the lock and restores gravity if homing had switched it off. */
    public static int release(Projectile projectile) {
        // Called on every non-steering tick. It does nothing unless this class had switched
        // gravity off.
        if (gravityHeld(projectile)) {
            projectile.m_20242_(false);
            setGravityHeld(projectile, false);
        }
        return -1;
    }

    /** A lock survives only while the target stays valid and within {@link #RANGE_MAX}. */
    private static LivingEntity resolveLocked(ServerLevel level, Projectile projectile, Player owner, int id) {
        if (id < 0) return null;
        Entity found = level.m_6815_(id);
        if (!(found instanceof LivingEntity living) || !isValidTarget(living, owner)) return null;
        // Measured against RANGE_MAX, not the current search radius, so a lock can hold beyond the
        // radius it was found in.
        if (living.m_20280_(projectile) > RANGE_MAX * RANGE_MAX) return null;
        return living;
    }

    /** The nearest valid living thing within the search radius and ahead of the shot. */
    private static LivingEntity findNearest(ServerLevel level, Projectile projectile, Player owner,
                                            Vec3 heading, float throwProgress) {
        // Progress 1 gives 12 blocks, 6 gives 20, and 11 or more gives the 28 cap.
        double range = Math.min(RANGE_MAX, RANGE_BASE + (throwProgress - NEED) * RANGE_STEP);
        AABB search = projectile.m_20191_().m_82400_(range);
        LivingEntity best = null;
        // Starting at range squared drops candidates in the box's corners that lie beyond the
        // search sphere.
        double bestSq = range * range;
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, search,
                e -> isValidTarget(e, owner))) {
            double distSq = candidate.m_20280_(projectile);
            if (distSq > bestSq) continue;
            Vec3 toCandidate = candidate.m_20191_().m_82399_().m_82546_(projectile.m_20182_());
            if (toCandidate.m_82556_() < 1.0e-6) continue;
            // A dot product of 0.2 allows candidates within about 78 degrees of the heading.
            if (heading.m_82526_(toCandidate.m_82541_()) < FORWARD_DOT) continue; // behind the line
            bestSq = distSq;
            best = candidate;
        }
        return best;
    }

    private static boolean gravityHeld(Projectile projectile) {
        return projectile.getPersistentData().m_128471_(GRAVITY_TAG);
    }

    private static void setGravityHeld(Projectile projectile, boolean held) {
        projectile.getPersistentData().m_128379_(GRAVITY_TAG, held);
    }

    private static boolean isValidTarget(LivingEntity candidate, Player owner) {
        if (candidate == owner || !candidate.m_6084_() || candidate.m_5833_()) return false;
        if (candidate instanceof Player other && !owner.m_7099_(other)) return false;
        return true;
    }
}
