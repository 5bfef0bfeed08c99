package com.telrora.client;

import com.telrora.TelroraMod;
import com.telrora.mixin.PostChainAccessor;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Screen-space glitch post effect driven by {@code glitch.json}.
 *
 * Strength comes from two controls: a held base level ({@link #setBase}) that is eased toward,
 * and one-shot spikes ({@link #pulse}) that decay each tick. The chain's passes are reached
 * through {@code PostChainAccessor} so their uniforms can be set every frame; after processing,
 * the main render target is bound again.
 */
public final class GlitchFx {
    private GlitchFx() {}

    private static final ResourceLocation CHAIN_LOC =
            new ResourceLocation("telrora", "shaders/post/glitch.json");

    private static PostChain chain;
    private static boolean failed;
    private static int lastW = -1;
    private static int lastH = -1;

    /** Per-tick decay factor of the pulse, and the level below which it snaps to zero. */
    private static final float PULSE_DECAY = 0.52f;
    private static final float PULSE_FLOOR = 0.02f;

    private static float base;
    private static float pulse;
    private static float smoothBase;
    private static float smoothPulse;

    /** Strength multiplier applied to every glitch source (0–3; 0 = off). */
    private static float scale = 1.0f;
    private static float ticks;

    // Player ground motion projected onto the camera's right and (negated) forward vectors,
    // fed to the shader's motion uniform.
    private static float motionX;
    private static float motionY;

    /** Held glitch strength (clamped to 0–1); {@link #tick} eases toward it. */
    public static void setBase(float value) {
        base = Math.max(0f, Math.min(1f, value));
    }

    /** A one-shot spike at full strength that decays away in {@link #tick}. */
    public static void pulse() {
        pulse = 1f;
    }

    /** Strength multiplier, clamped to 0–3. */
    public static void setScale(float value) {
        scale = Math.max(0f, Math.min(3f, value));
    }

    public static void reset() {
        base = 0f;
        pulse = 0f;
        smoothBase = 0f;
        smoothPulse = 0f;
    }

    /**
     * Whether the entity mask is needed this frame: the effect is active, and the camera is not
     * in first person.
     */
    public static boolean wantsMask() {
        if (scale <= 0f) return false;                           // scale 0 = effect off
        // This cut-off (0.01) is higher than render's (0.002), so the mask stops being requested
        // slightly before the effect stops drawing.
        if (smoothBase + smoothPulse <= 0.01f) return false;
        return !Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
    }

    /** Once per client tick: decay the pulse and ease the base toward its target. */
    public static void tick() {
        // Each tick keeps 52% of the spike. From 1 it goes 0.52, 0.27, 0.14, 0.073, 0.038, then
        // 0.0198, which is under the floor and snaps to 0, so a pulse lasts five ticks.
        pulse *= PULSE_DECAY;
        if (pulse < PULSE_FLOOR) pulse = 0f;
        // Closes 35% of the remaining gap per tick. From 0 toward a base of 1 that gives 0.35,
        // then 0.58, then 0.73.
        smoothBase += (Math.min(1f, base) - smoothBase) * 0.35f;
        // The pulse is not eased here; the smoothed value follows the decayed pulse directly.
        smoothPulse = Math.min(1.2f, pulse);
        // Snapping tiny values to exactly 0 lets the early-outs in render and wantsMask be
        // reached, instead of the ease creeping toward zero forever.
        if (smoothBase < 0.002f) smoothBase = 0f;
        if (smoothPulse < 0.002f) smoothPulse = 0f;
        // Counts client ticks, not rendered frames, and is sent as the shader's time uniform.
        ticks++;
    }

    /** Screen-space motion of the player for the shader; zero when standing still. */
    private static void updateMotion(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        float targetX = 0f, targetY = 0f;
        if (player != null) {
            double dx = player.m_20185_() - player.f_19854_;   // per-tick delta
            double dz = player.m_20189_() - player.f_19856_;
            // A squared per-tick step under 1e-7, about 0.0003 blocks, counts as standing still.
            if (dx * dx + dz * dz >= 1.0e-7) {
                Camera camera = mc.f_91063_.m_109153_();
                // Decompose ground motion onto the view's right-vector and the negated
                // forward-vector, using only the x and z components.
                Vec3 look = Vec3.m_82498_(camera.m_90589_(), camera.m_90590_());
                Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
                // When the view points straight up or down, the right vector collapses toward
                // zero. Motion then stays zero rather than normalising that vector.
                if (right.m_82556_() >= 1.0e-7) {
                    right = right.m_82541_();
                    targetX = (float) (dx * right.f_82479_ + dz * right.f_82481_);
                    targetY = (float) -(dx * look.f_82479_ + dz * look.f_82481_);
                }
            }
        }
        motionX = targetX;
        motionY = targetY;
    }

    public static void render(Minecraft mc, float partialTick) {
        // This returns before ensureChain, so the chain is not built until the effect first
        // becomes active.
        if (smoothBase + smoothPulse <= 0.002f) return;
        if (scale <= 0f) return;
        if (mc.f_91073_ == null) return;
        if (!ensureChain(mc)) return;

        // In first person the pulse is applied at full strength to the screen pass and the
        // entity layer is off; otherwise the pulse is damped on screen and goes to the entity layer.
        boolean firstPerson = mc.f_91066_.m_92176_().m_90612_();
        // With base 0.5, pulse 1 and scale 1: first person gives screen 1.5 and mask 0; third
        // person gives screen 0.8 and mask 1.5.
        float screenIntensity = (smoothBase + smoothPulse * (firstPerson ? 1f : 0.3f)) * scale;
        float maskIntensity = firstPerson ? 0f : (smoothBase + smoothPulse) * scale;
        updateMotion(mc);

        RenderTarget mask = MaskRenderer.target();

        for (PostPass pass : ((PostChainAccessor) chain).telrora$getPasses()) {
            EffectInstance effect = pass.m_110074_();
            if (effect == null) continue;
            String name = pass.m_173046_();
            // Passes are matched by name, so renaming the entity pass in glitch.json silently
            // moves it to the screen branch.
            boolean entityLayer = name != null && name.contains("entity_glitch");
            effect.m_108960_("time").m_5985_(ticks);
            if (entityLayer) {
                // With no mask target, the entity pass still runs but at zero intensity, and no
                // sampler is bound.
                if (mask == null) {
                    effect.m_108960_("intensity").m_5985_(0f);
                    continue;
                }
                effect.m_108954_("MaskSampler", mask::m_83975_);
                effect.m_108960_("intensity").m_5985_(maskIntensity);
                effect.m_108960_("motion").m_7971_(motionX, motionY);
            } else {
                effect.m_108960_("intensity").m_5985_(screenIntensity);
            }
        }
        chain.m_110023_(partialTick);
        mc.m_91385_().m_83947_(false);
    }

    private static boolean ensureChain(Minecraft mc) {
        // Failure is sticky: a chain that fails to load is logged once and never retried.
        if (failed) return false;
        RenderTarget main = mc.m_91385_();
        if (main == null) return false;
        if (chain == null) {
            try {
                chain = new PostChain(mc.m_91097_(), mc.m_91098_(), main, CHAIN_LOC);
            } catch (Exception e) {
                TelroraMod.LOGGER.error("[telrora] glitch post chain failed to load", e);
                failed = true;
                return false;
            }
            chain.m_110025_(main.f_83915_, main.f_83916_);
            lastW = main.f_83915_;
            lastH = main.f_83916_;
            TelroraMod.LOGGER.info("[telrora] glitch fx ready at {}x{}", lastW, lastH);
            return true;
        }
        // The chain is resized only when the target dimensions actually change.
        if (main.f_83915_ != lastW || main.f_83916_ != lastH) {
            lastW = main.f_83915_;
            lastH = main.f_83916_;
            chain.m_110025_(lastW, lastH);
        }
        return true;
    }
}
