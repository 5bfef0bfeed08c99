package com.telrora.client;

import com.telrora.client.wave.WakeHandler;
import com.telrora.client.wave.WakeRenderer;
import com.telrora.client.wave.WaveSpawner;
import com.telrora.network.TelroraNetwork;
import com.telrora.skill.ShadowDive;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client hub on the Forge bus: reads the panel, blink, time-slow and shadow-box keys, ticks and
 * draws the client parts that have no subscriber of their own, turns the mouse wheel into ability
 * cycling while the wheel key is held, sends swings at the air, and clears the client state on
 * log-out.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TelroraClientHub {

    /** The blink key was down last tick; its release sends the aimed cell. */
    private static boolean blinkHeld;

    private TelroraClientHub() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Clicks are drained every tick; they only act with a player and no screen open.
        boolean free = player != null && mc.f_91080_ == null;
        while (TelroraKeys.PANEL.m_90859_()) {
            if (!free) continue;
            mc.m_91152_(new TelroraPanel());
            TelroraPanel.requestOpen();
        }
        while (TelroraKeys.TIME_SLOW.m_90859_()) {
            if (free) TelroraNetwork.sendTimeSlowCast();
        }
        while (TelroraKeys.SHADOW_BOX.m_90859_()) {
            if (free) TelroraNetwork.sendShadowBox();
        }
        while (TelroraKeys.BLINK.m_90859_()) {}
        // Blink: aim while held; the release sends the aimed cell, if there is one.
        boolean blink = free && TelroraKeys.BLINK.m_90857_();
        if (blink) {
            BlinkState.updateAiming(player);
        } else if (blinkHeld) {
            Vec3 target = BlinkState.aimTarget();
            if (target != null) TelroraNetwork.sendBlinkRequest(target);
            BlinkState.stopAiming();
        }
        blinkHeld = blink;

        DomainCharge.tick(player);
        ShadowLaunch.tick(player);
        BlinkState.tick(player);
        GhostTrail.tick(player);
        GlitchFx.tick();
        GreyscaleFx.tick();
        WaveSpawner.tick(player);
        WakeHandler wakes = WakeHandler.get();
        if (wakes != null) wakes.tick();
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ClientLevel level) WakeHandler.init(level);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ClientLevel) WakeHandler.kill();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            // Wakes lie on the fluid surface, so they draw after translucent blocks.
            WakeRenderer.render(event.getPoseStack(), event.getCamera(), event.getFrustum());
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            GhostTrail.render(event.getPoseStack(), event.getPartialTick());
            BlinkBoxRenderer.renderTargetBox(event.getPoseStack());
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // Screen-space effects once the level is drawn; the glitch samples the mask drawn
            // just before it.
            Minecraft mc = Minecraft.m_91087_();
            if (GlitchFx.wantsMask()) MaskRenderer.render(event.getPoseStack(), event.getPartialTick());
            GreyscaleFx.render(mc, event.getPartialTick());
            GlitchFx.render(mc, event.getPartialTick());
        }
    }

    /** Scrolling with the wheel key held cycles the ability and leaves the hotbar alone. */
    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        if (!TelroraKeys.WHEEL.m_90857_() || event.getScrollDelta() == 0) return;
        // Like the hotbar: scrolling down moves forward.
        TelroraNetwork.sendAbilityCycle(event.getScrollDelta() < 0 ? 1 : -1);
        event.setCanceled(true);
    }

    /** A swing at the air asks the server for the slash burst. */
    @SubscribeEvent
    public static void onSwingAtAir(PlayerInteractEvent.LeftClickEmpty event) {
        TelroraNetwork.sendSlashRequest();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        blinkHeld = false;
        WheelHud.reset();
        CastCharge.reset();
        DomainCharge.reset();
        ShadowLaunch.reset();
        GhostTrail.reset();
        GlitchFx.reset();
        GreyscaleFx.reset();
        WaveSpawner.reset();
        WakeRenderer.reset();
        MaskRenderer.release();
        EntityInterp.clear();
        BlinkState.clear();
        ShadowDive.forgetClient();
    }
}
