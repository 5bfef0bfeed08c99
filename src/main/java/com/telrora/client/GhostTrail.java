package com.telrora.client;

import com.telrora.mixin.WalkAnimationStateAccessor;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Afterimage trail of the local player. While enabled, the player's pose is recorded every
 * {@link #SPACING} blocks; ghosts can also be added with {@link #push}. Each ghost lives
 * {@link #LIFETIME_MS}, and once recording stops (and no hold is set) the trail shrinks every
 * tick. In third person the ghosts are drawn as hue-cycling copies of the player.
 */
public final class GhostTrail {

    /** One afterimage: position, facing {@code yaw}/{@code pitch} and creation time. */
    public record Ghost(Vec3 pos, float yaw, float pitch, long born) {
        /**
         * Strict: a ghost born exactly 500 ms ago is already dead.
         */
        boolean alive(long now) { return now - born < LIFETIME_MS; }
    }

    /**
     * Cap shared by push and tick; the oldest ghosts are dropped first.
     */
    private static final int MAX_GHOSTS = 96;
    /** Minimum spacing between consecutive recorded afterimages. */
    private static final double SPACING = 0.55;
    /** Once recording stops, 1/n of the trail (at least one ghost) is removed per tick. */
    private static final int DISSOLVE_DIVISOR = 4;
    /** Wall-clock life of one afterimage. */
    private static final long LIFETIME_MS = 500;

    /** The trail, oldest ghost first. */
    private static final Deque<Ghost> TRAIL = new ArrayDeque<>();
    private static boolean enabled;
    /**
     * This exact instance marks "no ghost recorded yet". tick compares it by reference, not by
     * value.
     */
    private static Vec3 lastPos = Vec3.f_82478_;
    /** While set, a stopped trail is not shrunk (ghosts still expire by age). */
    private static boolean hold;

    private GhostTrail() {}

    /** Add one afterimage, dropping the oldest beyond {@link #MAX_GHOSTS}. */
    public static void push(Vec3 pos, float yaw, float pitch) {
        TRAIL.addLast(new Ghost(pos, yaw, pitch, System.currentTimeMillis()));
        while (TRAIL.size() > MAX_GHOSTS) TRAIL.removeFirst();
    }

    public static void setHold(boolean value) { hold = value; }

    /** Turn recording on or off. Enabling starts a fresh chain (no spacing against a stale position). */
    public static void setEnabled(boolean on) {
        if (enabled == on) return;
        enabled = on;
        if (on) lastPos = Vec3.f_82478_;
    }

    /** Clear everything, including the hold flag. */
    public static void reset() {
        TRAIL.clear();
        enabled = false;
        hold = false;
        lastPos = Vec3.f_82478_;
    }

    /** Client tick: record while enabled (spaced), otherwise shrink the trail unless held. */
    public static void tick(LocalPlayer player) {
        if (player == null) return;
        long now = System.currentTimeMillis();
        // Expire before recording so the cap counts only live ghosts. Dropping from the front
        // works because ghosts are appended in time order.
        expire(now);
        if (enabled) {
            Vec3 pos = player.m_20182_();
            // The first tick after enabling always records. After that a ghost is added only once
            // the player has moved at least 0.55 blocks.
            if (lastPos == Vec3.f_82478_ || lastPos.m_82554_(pos) >= SPACING) {
                TRAIL.addLast(new Ghost(pos, player.m_146908_(), player.m_146909_(), now));
                lastPos = pos;
                while (TRAIL.size() > MAX_GHOSTS) TRAIL.removeFirst();
            }
            // While recording, the trail only ages and is never shrunk.
            return;
        }
        if (hold) return;
        if (!TRAIL.isEmpty()) {
            // Example: 20 ghosts lose 5 this tick; 3 ghosts give 3 / 4 = 0, raised to 1 so the
            // trail still empties.
            for (int i = 0, n = Math.max(1, TRAIL.size() / DISSOLVE_DIVISOR); i < n && !TRAIL.isEmpty(); i++)
                TRAIL.removeFirst();
        }
    }

    /** Drop expired ghosts from the front (the oldest are first). */
    private static void expire(long now) {
        while (!TRAIL.isEmpty() && !TRAIL.peekFirst().alive(now)) TRAIL.removeFirst();
    }

    /**
     * Draw the trail as copies of the player, each tinted with a hue that shifts along the trail.
     * Nothing is drawn in first person.
     */
    public static void render(PoseStack poseStack, float partialTick) {
        if (TRAIL.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        if (mc.f_91066_.m_92176_().m_90612_()) return;

        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        // Disable shadow rendering for the ghost copies.
        dispatcher.m_114468_(false);

        // Freeze the player's animation state (attack swing, rotations, walk animation, tick
        // counter) while the ghosts are drawn, and restore it afterwards.
        WalkAnimationStateAccessor walk = (WalkAnimationStateAccessor) player.f_267362_;
        // Every field changed below is saved first and restored after the loop. Leaving one out
        // would leave the real body in a ghost's pose.
        float savedAttack = player.f_20921_, savedOAttack = player.f_20920_;
        int savedSwing = player.f_20913_;
        float savedHeadRot = player.f_20885_, savedHeadRotO = player.f_20886_;
        float savedBodyRot = player.f_20883_, savedBodyRotO = player.f_20884_;
        float savedXRot = player.m_146909_(), savedXRotO = player.f_19860_;
        float savedSpeed = player.f_267362_.m_267731_(), savedPos = walk.telrora$getPosition();
        int savedTicks = player.f_19797_;
        player.f_20921_ = 0;
        player.f_20920_ = 0;
        player.f_20913_ = 0;
        player.f_267362_.m_267771_(0.0f);
        walk.telrora$setPosition(0.0f);
        player.f_19797_ = 0; // the entity tick counter must not advance either (idle/bob phase)

        float ghostIdx = 0;
        long now = System.currentTimeMillis();
        for (Ghost ghost : TRAIL) {
            // Expired ghosts are skipped and do not advance the hue index.
            if (!ghost.alive(now)) continue;
            // This ghost's pose: body, head and pitch as recorded.
            player.f_20883_ = ghost.yaw();
            player.f_20884_ = ghost.yaw();
            player.f_20885_ = ghost.yaw();
            player.f_20886_ = ghost.yaw();
            player.m_146926_(ghost.pitch());
            player.f_19860_ = ghost.pitch();
            // Hue from the ghost's index along the trail, a full cycle every 24 ghosts.
            float hue = (ghostIdx / 24.0f) % 1.0f;
            int argb = Mth.m_14169_(hue, 0.8f, 1.0f);
            RenderSystem.setShaderColor(
                ((argb >> 16) & 0xFF) / 255f,
                ((argb >> 8) & 0xFF) / 255f,
                (argb & 0xFF) / 255f,
                1f);
            // Positions are made relative to the camera, as the renderer call expects here.
            dispatcher.m_114384_(player, ghost.pos().f_82479_ - camera.f_82479_, ghost.pos().f_82480_ - camera.f_82480_, ghost.pos().f_82481_ - camera.f_82481_, ghost.yaw(), 0f, poseStack, buffers, 0xF000F0);
            ghostIdx++;
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f); // never leak the tint into the world

        // Restore the live animation state so the real body stays untouched.
        player.f_20921_ = savedAttack;
        player.f_20920_ = savedOAttack;
        player.f_20913_ = savedSwing;
        player.f_20885_ = savedHeadRot;
        player.f_20886_ = savedHeadRotO;
        player.f_20883_ = savedBodyRot;
        player.f_20884_ = savedBodyRotO;
        player.m_146926_(savedXRot);
        player.f_19860_ = savedXRotO;
        player.f_267362_.m_267771_(savedSpeed);
        walk.telrora$setPosition(savedPos);
        player.f_19797_ = savedTicks;
        buffers.m_109911_();
        dispatcher.m_114468_(true);
    }

}
