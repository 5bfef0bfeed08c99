/*
 * Runs the level renderer's entity post-processing chain once per request. `request` sets a shared
 * flag. The Forge handler acts only at the `AFTER_BLOCK_ENTITIES` stage: it consumes the flag,
 * checks the level renderer, fetches the chain through a mixin accessor, processes it with the
 * frame's partial tick and rebinds the main target.
 */
package com.telrora.client;

import com.telrora.mixin.LevelRendererAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 按需在 AFTER_BLOCK_ENTITIES 阶段执行一次实体轮廓后处理效果,
 * 随后切回主靶。
 */
@Mod.EventBusSubscriber(modid = "telrora", value = Dist.CLIENT)
public final class OutlineEffectSupport {

    /**
     * Several requests made before the next matching stage collapse into a single run.
     */
    private static boolean pending;

    private OutlineEffectSupport() {}

    /** 请求在下一次渲染阶段处理一次轮廓效果。 */
    public static void request() {
        pending = true;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        if (!pending) return;
        // The flag is cleared before the checks below, so a request is used up even when no effect
        // ends up running.
        pending = false; // 一次请求只处理一帧
        Minecraft mc = Minecraft.m_91087_();
        if (!mc.f_91060_.m_109817_()) return;
        PostChain effect = ((LevelRendererAccessor) mc.f_91060_).telrora$entityEffect();
        if (effect == null) return;
        effect.m_110023_(event.getPartialTick());
        // 后处理会改写当前绑定靶, 切回主靶
        mc.m_91385_().m_83947_(false);
    }
}
