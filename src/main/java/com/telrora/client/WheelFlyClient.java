/*
 * Flies the local player from the client: each end-phase tick ramps a throttle while
 * TelroraKeys.FLY is down and, once the wheel, boss-adaptation and player.m_150110_().f_35935_
 * checks pass, sets the player's velocity along the look direction. Each failed check zeroes the
 * throttle and the take-off counter, so flight stops at once. The throttle is shared static state
 * that the camera-roll and FOV handlers read to tilt the view into turns and widen it with speed.
 */
package com.telrora.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class WheelFlyClient {
    private static final double MAX_SPEED = 1.8;
    private static final double THROTTLE_UP = 0.05;
    private static final double THROTTLE_DOWN = 0.10;
    private static final double TAKEOFF_PUSH = 0.42;
    private static final int TAKEOFF_TICKS = 4;

    private static final float MAX_ROLL = 22.0F;
    private static final float ROLL_GAIN = 0.30F;
    private static final float ROLL_SMOOTH = 8.0F;

    private static final float FOV_GAIN = 0.28F;

    private static double throttle = 0.0;
    private static int takeoffTicks = 0;

    private static float smoothedRoll = 0.0F;
    private static float turnSpeed = 0.0F;
    private static float lastYaw = 0.0F;
    private static long lastFrameNanos = 0L;

    private WheelFlyClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            throttle = 0.0;
            takeoffTicks = 0;
            return;
        }

        if (!WheelHud.hasWheel()) {
            if (TelroraKeys.FLY.m_90857_()) {
                warnNeedWheel(player);
            }
            throttle = 0.0;
            takeoffTicks = 0;
            return;
        }

        // Inside an opened domain the boss-adaptation requirement is waived.
        boolean flownByDomain = DomainCharge.opened();
        if (!WheelHud.bossAdapted() && !flownByDomain) {
            if (TelroraKeys.FLY.m_90857_()) {
                warnNeedBoss(player);
            }
            throttle = 0.0;
            takeoffTicks = 0;
            return;
        }

        if (player.m_150110_().f_35935_) {
            throttle = 0.0;
            takeoffTicks = 0;
            return;
        }

        if (TelroraKeys.FLY.m_90857_()) {
            // Rises 0.05 per tick and falls 0.10, so full throttle takes 20 held ticks and drops
            // to zero 10 ticks after release.
            throttle = Math.min(1.0, throttle + THROTTLE_UP);
        } else {
            throttle = Math.max(0.0, throttle - THROTTLE_DOWN);
        }

        if (throttle <= 0.001) {
            takeoffTicks = 0;
            return;
        }

        // While airborne with player.f_19862_ set, flight cuts out entirely instead of pushing on.
        if (player.f_19862_ && !player.m_20096_()) {
            takeoffTicks = 0;
            throttle = 0.0;
            return;
        }

        // Touching the ground arms four ticks of upward push at 0.42 that keep the horizontal
        // velocity; look-direction flight takes over only after they run out.
        if (player.m_20096_() && takeoffTicks <= 0) {
            takeoffTicks = TAKEOFF_TICKS;
        }

        if (takeoffTicks > 0) {
            takeoffTicks--;
            Vec3 v = player.m_20184_();
            player.m_20334_(v.f_82479_, TAKEOFF_PUSH, v.f_82481_);
            player.f_19812_ = true;
            return;
        }

        Vec3 look = player.m_20252_(1.0F);
        double speed = throttle * MAX_SPEED;
        // Speed is throttle times 1.8 along the look vector, e.g. half throttle gives 0.9 per
        // tick.
        player.m_20334_(look.f_82479_ * speed, look.f_82480_ * speed, look.f_82481_ * speed);
        player.f_19812_ = true;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }
        if (event.getCamera().m_90592_() != player) {
            return;
        }

        float dt = frameDeltaSeconds();
        float yaw = event.getYaw();
        // The yaw change is wrapped before dividing by dt, so crossing the ±180 seam reads as a
        // small turn; lastYaw updates every frame, even when not flying, so flight never starts
        // from a stale jump.
        float turn = Mth.m_14177_(yaw - lastYaw);
        lastYaw = yaw;
        float rawTurnRate = dt > 0.0F ? turn / dt : 0.0F;

        // Low-pass filter on the turn rate: at 60 frames per second dt is about 0.0167, so each
        // frame moves turnSpeed a sixth of the way to the raw rate.
        turnSpeed = Mth.m_14179_(Math.min(1.0F, 10.0F * dt), turnSpeed, rawTurnRate);

        float targetRoll = 0.0F;
        if (throttle > 0.01) {
            // Roll follows turn rate and throttle, e.g. 90 degrees per second at full throttle
            // gives 27, clamped to 22.
            targetRoll = Mth.m_14036_((float) (turnSpeed * ROLL_GAIN * throttle), -MAX_ROLL, MAX_ROLL);
        }

        // Smoothing keyed to dt keeps the easing alike at any frame rate; once throttle drops the
        // target is 0 and the roll eases back level.
        float blend = 1.0F - (float) Math.exp(-ROLL_SMOOTH * dt);
        smoothedRoll = Mth.m_14179_(blend, smoothedRoll, targetRoll);

        if (Math.abs(smoothedRoll) > 0.05F) {
            event.setRoll(event.getRoll() + smoothedRoll);
        }
    }

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        if (throttle <= 0.01) {
            return;
        }
        if (event.getPlayer() != Minecraft.m_91087_().f_91074_) {
            return;
        }
        // Full throttle widens the view by a factor of 1.28.
        event.setNewFovModifier((float) (event.getFovModifier() * (1.0 + throttle * FOV_GAIN)));
    }

    private static float frameDeltaSeconds() {
        long now = System.nanoTime();
        // The first call assumes a 60-per-second frame; the clamp to 0.001–0.1 seconds keeps a
        // pause or hitch, such as a 0.5 s gap, from reading as more than 0.1.
        float dt = lastFrameNanos == 0L ? 0.016F : (now - lastFrameNanos) / 1_000_000_000F;
        lastFrameNanos = now;
        return Mth.m_14036_(dt, 0.001F, 0.1F);
    }

    public static boolean flying() {
        // Uses the same 0.01 threshold as the roll and FOV handlers, above the 0.001 at which the
        // tick stops steering.
        return throttle > 0.01;
    }

    /**
     * Shared by both warnings, so either message holds back both until f_19797_ advances by 40.
     * Starting at −1000 lets the first warning through, and so does a tick count below it (a new
     * player after respawn or relog).
     */
    private static int lastWarn = -1000;
    private static final int WARN_COOLDOWN = 40;

    private static void warnNeedWheel(LocalPlayer player) {
        int now = player.f_19797_;
        if (now >= lastWarn && now - lastWarn < WARN_COOLDOWN) {
            return;
        }
        lastWarn = now;
        player.m_5661_(Component.m_237115_("chat.telrora.fly.need_wheel")
                .m_130940_(ChatFormatting.GRAY), true);
    }

    private static void warnNeedBoss(LocalPlayer player) {
        int now = player.f_19797_;
        if (now >= lastWarn && now - lastWarn < WARN_COOLDOWN) {
            return;
        }
        lastWarn = now;
        player.m_5661_(Component.m_237115_("chat.telrora.fly.need_boss")
                .m_130940_(ChatFormatting.GRAY), true);
    }
}
