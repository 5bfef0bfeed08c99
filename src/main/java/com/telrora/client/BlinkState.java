package com.telrora.client;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 瞬身 blink — targeting and the client-side glide.
 *
 * <p>{@link #aiming()} is the cell next to the block under the crosshair, and {@link #tick} moves
 * the local player toward the blink target a step per tick, leaving a {@link GhostTrail} behind.
 * A blink ends on arrival or after {@code MAX_BLINK_TICKS} ticks.
 */
public final class BlinkState {
    /** Per-tick glide cap. */
    private static final double MAX_STEP = 2.5;
    /**
     * Arrival radius: within it the glide stops and velocity is zeroed.
     */
    private static final double ARRIVE = 1.1;
    /** Minimum distance between two ghost-trail nodes. */
    private static final double GHOST_SPACING = 1.4;
    private static final double AIM_REACH = 48.0;
    /**
     * 40 ticks, about 2 seconds, bounds a blink that never arrives.
     */
    private static final int MAX_BLINK_TICKS = 40;

    @Nullable
    private static BlockPos aiming;
    @Nullable
    private static Vec3 blinkTarget;
    /**
     * The zero constant marks "no node yet". It is compared by identity below, so begin and clear
     * must assign this same constant.
     */
    private static Vec3 lastGhostPos = Vec3.f_82478_;
    private static int blinkTicks;

    private BlinkState() {
    }

    /** The player looks at a block; the cell adjacent to the face under the crosshair is the blink goal. */
    public static void updateAiming(LocalPlayer player) {
        HitResult hit = player.m_19907_(AIM_REACH, 1.0f, false);
        if (hit instanceof BlockHitResult bhr && bhr.m_6662_() == HitResult.Type.BLOCK) {
            aiming = bhr.m_82425_().m_121945_(bhr.m_82434_());
        } else {
            aiming = null;
        }
    }

    public static void stopAiming() {
        aiming = null;
    }

    @Nullable
    public static BlockPos aiming() {
        return aiming;
    }

    @Nullable
    public static Vec3 aimTarget() {
        return aiming == null ? null : Vec3.m_82539_(aiming);
    }

    public static boolean isBlinking() {
        return blinkTarget != null;
    }

    public static void begin(Vec3 target) {
        blinkTarget = target;
        lastGhostPos = Vec3.f_82478_;
        blinkTicks = 0;
        GhostTrail.setHold(true);
    }

    public static void cancel() {
        blinkTarget = null;
        blinkTicks = 0;
        GhostTrail.setHold(false);
    }

    public static void tick(LocalPlayer player) {
        if (player == null) {
            return;
        }
        // Released on every idle tick, not only when a blink ends.
        if (blinkTarget == null) {
            // Not blinking: release the trail hold.
            GhostTrail.setHold(false);
            return;
        }
        // Counted before moving, so the 41st tick stops the blink without a step.
        if (++blinkTicks > MAX_BLINK_TICKS) {
            player.m_20256_(Vec3.f_82478_);
            cancel();
            return;
        }
        Vec3 pos = player.m_20182_();
        Vec3 delta = blinkTarget.m_82546_(pos);
        double dist = delta.m_82553_();
        if (dist <= ARRIVE) {
            player.m_20256_(Vec3.f_82478_);
            cancel();
            return;
        }
        // The step grows with distance and is capped. At 5 blocks away it is 0.9 + 1.1 = 2.0; from
        // about 7.3 blocks on it stays at 2.5.
        double step = Math.min(MAX_STEP, 0.9 + dist * 0.22);
        Vec3 next = pos.m_82549_(delta.m_82490_(step / dist));

        // Afterimage trail: a new node once the player is far enough from the last one.
        if (lastGhostPos == Vec3.f_82478_ || lastGhostPos.m_82554_(pos) >= GHOST_SPACING) {
            GhostTrail.push(pos, player.m_146908_(), player.m_146909_());
            lastGhostPos = pos;
        }

        // Move "through" — bypass the collision resolver by setting position directly.
        player.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        // Zeroing velocity every step keeps the glide from carrying momentum past the target.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.f_20916_ = 0;
    }

    /**
     * Unlike cancel, this also drops the aim and the ghost-node marker.
     */
    public static void clear() {
        aiming = null;
        blinkTarget = null;
        lastGhostPos = Vec3.f_82478_;
        blinkTicks = 0;
        GhostTrail.setHold(false);
    }
}
