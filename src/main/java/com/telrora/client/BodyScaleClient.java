package com.telrora.client;

import com.telrora.skill.ShadowDive;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 巨化/缩化 — scales the local player's rendered model by {@link WheelHud#bodyScale()}. Only the
 * drawing changes here; the hitbox is left untouched.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BodyScaleClient {
    private BodyScaleClient() {
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }
        // Local player only.
        if (player != Minecraft.m_91087_().f_91074_) {
            return;
        }
        // 影潜: no scaling while shadow-diving.
        if (ShadowDive.diving(player)) {
            return;
        }
        float scale = WheelHud.bodyScale();
        // Exact comparison: any other value, however close to 1, is applied.
        if (scale == 1.0f) {
            return; // normal size: nothing to scale
        }
        // Uniform on all three axes, so the model keeps its proportions.
        event.getPoseStack().m_85841_(scale, scale, scale);
    }
}
