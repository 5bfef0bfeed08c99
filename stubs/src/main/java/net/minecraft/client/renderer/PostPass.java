// Stand-in of Minecraft 1.20.1 (not the game): one pass of a post chain; processing draws nothing.
package net.minecraft.client.renderer;

import java.io.IOException;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.server.packs.resources.ResourceManager;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    public final RenderTarget f_110052_;  // inTarget
    public final RenderTarget f_110053_;  // outTarget
    private int processed;

    public PostPass(ResourceManager resourceManager, String name, RenderTarget inTarget, RenderTarget outTarget) throws IOException {
        this.effect = new EffectInstance(resourceManager, name);
        this.f_110052_ = inTarget;
        this.f_110053_ = outTarget;
    }

    public void m_110065_(float partialTick) {
        processed++;
        if (f_110053_ != null) f_110053_.m_83947_(false);
    }

    public EffectInstance m_110074_() { return effect; }
    public String m_173046_() { return effect.m_108962_(); }

    // Stand-in: how many times this pass was processed.
    public int standInProcessed() { return processed; }

    @Override
    public void close() { effect.close(); }
}
