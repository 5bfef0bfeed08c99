/*
 * Plays client effects for a WarpFxPacket: play sets a FOV zoom and pushes ghost positions along
 * the warp path into GhostTrail, the end-phase client tick decays the zoom, and the FOV event
 * widens the local player's view while the zoom lasts.
 */
package com.telrora.client;

import com.telrora.network.WarpFxPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class WarpFx {
    private static final double SPACING = 1.1;
    private static final int MIN_GHOSTS = 3;
    private static final int MAX_GHOSTS = 40;

    private static final float ZOOM_DECAY = 0.78F;
    private static final float ZOOM_FLOOR = 0.01F;
    private static final float ZOOM_SIZE = 0.55F;
    private static float zoom = 0.0F;

    private WarpFx() {
    }

    public static void play(WarpFxPacket packet) {
        // The zoom starts even for warps shorter than 0.5, which return before any ghosts are
        // pushed.
        zoom = 1.0F;
        Vec3 from = new Vec3(packet.fromX(), packet.fromY(), packet.fromZ());
        Vec3 to = new Vec3(packet.toX(), packet.toY(), packet.toZ());
        double dist = from.m_82554_(to);
        if (dist < 0.5) {
            return;
        }
        // One ghost per 1.1 of distance, kept within 3 to 40: a distance of 11 gives 10, 2 gives
        // 3, and 100 gives 40.
        int ghosts = Mth.m_14045_((int) (dist / SPACING), MIN_GHOSTS, MAX_GHOSTS);
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        float yaw = me != null ? me.m_146908_() : 0.0F;
        float pitch = me != null ? me.m_146909_() : 0.0F;
        for (int i = 1; i <= ghosts; i++) {
            // t runs from 1/(ghosts+1) to ghosts/(ghosts+1), so ghosts sit evenly between the two
            // ends but never on them.
            double t = (double) i / (ghosts + 1);
            GhostTrail.push(from.m_165921_(to, t), yaw, pitch);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Starting from 1, 0.78 to the power n falls under ZOOM_FLOOR after 19 ticks, where it
        // snaps to zero.
        zoom *= ZOOM_DECAY;
        if (zoom < ZOOM_FLOOR) {
            zoom = 0.0F;
        }
    }

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        if (zoom <= ZOOM_FLOOR) {
            return;
        }
        if (event.getPlayer() != Minecraft.m_91087_().f_91074_) {
            return;
        }
        // At full zoom the modifier is multiplied by 1 + 0.55 = 1.55.
        event.setNewFovModifier((float) (event.getFovModifier() * (1.0 + zoom * ZOOM_SIZE)));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the zoom so a warp just before leaving does not widen the view after the next
        // join.
        zoom = 0.0F;
    }
}
