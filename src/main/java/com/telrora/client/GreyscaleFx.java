/*
 * tick moves the mono strength once per client tick, and render feeds it to every pass of a post
 * chain built on first use and then runs that chain. The chain, its failure flag and the last
 * framebuffer size are static state shared with ensureChain, so the chain is loaded once and
 * resized only when the main target's size changes.
 */
package com.telrora.client;

import com.telrora.TelroraMod;
import com.telrora.mixin.PostChainAccessor;
import com.telrora.skill.ShadowDive;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;

/**
 * Screen desaturation during Shadow Dive, using the same post-chain handling as {@link GlitchFx}
 * against {@code greyscale.json}. The strength eases toward 1 while
 * {@link ShadowDive#diving} holds and back toward 0 otherwise.
 */
public final class GreyscaleFx {
    private GreyscaleFx() {}

    private static final ResourceLocation CHAIN_LOC =
            new ResourceLocation("telrora", "shaders/post/greyscale.json");

    private static PostChain chain;
    /**
     * Set once loading throws and never cleared, so a broken chain is not retried; reset does not
     * touch it.
     */
    private static boolean failed;
    private static int lastW = -1;
    private static int lastH = -1;

    /** How fast {@link #mono} eases toward its target (per client tick). */
    private static final float EASE = 0.15f;
    /**
     * Snap margin at both ends, so the easing lands exactly on 0 or 1 instead of approaching it
     * forever.
     */
    private static final float FLOOR = 0.004f;

    /** Current desaturation strength (0–1). */
    private static float mono;

    public static void reset() {
        mono = 0f;
    }

    /** Once per client tick: ease {@link #mono} toward 1 while diving, 0 otherwise. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        boolean diving = mc.f_91074_ != null && mc.f_91073_ != null && ShadowDive.diving(mc.f_91074_);
        float target = diving ? 1f : 0f;
        // Exponential easing: starting from 0 while diving, mono goes 0.15, then 0.2775, then
        // about 0.386, closing 15% of the remaining gap each tick.
        mono += (target - mono) * EASE;
        if (mono < FLOOR) mono = 0f;
        if (mono > 1f - FLOOR) mono = 1f;
    }

    public static void render(Minecraft mc, float partialTick) {
        // Skips all GPU work while the effect is idle at or below the snap level.
        if (mono <= FLOOR) return;
        if (mc.f_91073_ == null) return;
        if (!ensureChain(mc)) return;
        for (PostPass pass : ((PostChainAccessor) chain).telrora$getPasses()) {
            EffectInstance effect = pass.m_110074_();
            if (effect == null) continue;
            effect.m_108960_("intensity").m_5985_(mono);
            effect.m_108960_("saturation").m_5985_(0f);
        }
        chain.m_110023_(partialTick);
        // Binds the main target again after the chain has drawn, as GlitchFx does, so later
        // drawing goes to it.
        mc.m_91385_().m_83947_(false);
    }

    private static boolean ensureChain(Minecraft mc) {
        if (failed) return false;
        RenderTarget main = mc.m_91385_();
        if (main == null) return false;
        if (chain == null) {
            try {
                chain = new PostChain(mc.m_91097_(), mc.m_91098_(), main, CHAIN_LOC);
            } catch (Exception e) {
                TelroraMod.LOGGER.error("[telrora] greyscale post chain failed to load", e);
                failed = true;
                return false;
            }
            chain.m_110025_(main.f_83915_, main.f_83916_);
            lastW = main.f_83915_;
            lastH = main.f_83916_;
            TelroraMod.LOGGER.info("[telrora] greyscale fx ready at {}x{}", lastW, lastH);
            return true;
        }
        // Only a size change triggers a resize, compared against the lastW and lastH stored on the
        // previous call.
        if (main.f_83915_ != lastW || main.f_83916_ != lastH) {
            lastW = main.f_83915_;
            lastH = main.f_83916_;
            chain.m_110025_(lastW, lastH);
        }
        return true;
    }
}
