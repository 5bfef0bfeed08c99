package com.telrora.client;

import com.telrora.registry.ModParticles;
import com.telrora.registry.ModSounds;
import com.telrora.skill.ShadowDive;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only Shadow Dive effects: hides diving players from rendering, switches the local diver
 * to third person for the duration of the dive, and plays the activation cue (the shadow totem
 * sound plus a ring of falling-ink particles at the player's feet) when the dive starts.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientShadow {

    /**
     * Last tick's dive state. The cue and the camera switch fire only when it changes, not on
     * every tick of a dive.
     */
    private static boolean wasDiving;
    /** True while the camera is in third person because forceThirdPerson() switched it. */
    private static boolean cameraForced;
    /** The view forceThirdPerson() switched away from, given back by releaseCamera(). */
    private static CameraType cameraBefore = CameraType.FIRST_PERSON;

    private ClientShadow() {}

    /** Hide a diving player's body. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;
        // Applies to every diving player in view, the local one included.
        if (!ShadowDive.diving(player)) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no player the edge state is dropped, so the next dive is detected afresh, and a
        // forced camera is handed back.
        if (player == null) {
            wasDiving = false;
            releaseCamera();
            return;
        }
        boolean now = ShadowDive.diving(player);
        if (now && !wasDiving) {
            playTotemActivation(player);
            forceThirdPerson();
        } else if (!now && wasDiving) {
            releaseCamera();
        }
        wasDiving = now;
    }

    /** Switch this client to third-person (back view) unless it already is. */
    private static void forceThirdPerson() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.m_92176_() == CameraType.THIRD_PERSON_BACK) {
            cameraForced = false; // already in third — don't fight the player
            return;
        }
        cameraBefore = mc.f_91066_.m_92176_();
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        cameraForced = true;
    }

    /** Return the camera to the view it had if forceThirdPerson() flipped it. Idempotent. */
    public static void releaseCamera() {
        // Only a switch made by forceThirdPerson is undone, so a player's own third-person choice
        // is kept.
        if (!cameraForced) return;
        cameraForced = false;
        Minecraft.m_91087_().f_91066_.m_92157_(cameraBefore);
    }

    /** The activation cue: the totem sound plus a ring of falling-ink around the feet. */
    private static void playTotemActivation(LocalPlayer player) {
        player.m_5496_(ModSounds.SHADOW_TOTEM.get(), 1.0F, 1.0F);
        Level level = player.m_9236_();
        RandomSource rnd = level.m_213780_();
        // 30 particles on a ring 0.35 to 0.7 blocks out and 0.2 to 0.8 blocks above the feet, each
        // drifting outward at 0.05 and up at 0.02.
        int n = 30;
        for (int i = 0; i < n; i++) {
            double a = rnd.m_188500_() * Math.PI * 2;
            double r = 0.35 + rnd.m_188500_() * 0.35;
            level.m_7106_(ModParticles.SHADOW_FALLING_INK.get(),
                player.m_20185_() + Math.cos(a) * r,
                player.m_20186_() + 0.2 + rnd.m_188500_() * 0.6,
                player.m_20189_() + Math.sin(a) * r,
                Math.cos(a) * 0.05, 0.02, Math.sin(a) * 0.05);
        }
    }
}
