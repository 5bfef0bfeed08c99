package com.telrora.client;

import com.telrora.network.TelroraNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client side of the domain key. Holding the key for {@link #CHARGE_TICKS} ticks sends a domain
 * request (a single tick is enough while a domain is open); releasing early or taking damage
 * cancels the hold. While charging, a small meter is drawn above the hotbar.
 */
public final class DomainCharge {

    /**
     * 40 ticks, two seconds at 20 ticks per second.
     */
    private static final int CHARGE_TICKS = 40;
    private static final int BAR_WIDTH = 140;
    private static final int BAR_HEIGHT = 5;
    private static final float BAR_Y_RATIO = 0.62f; // between crosshair (center) and hotbar
    private static final int BAR_FILL = 0xFFB08CE8; // lavender
    private static final int BAR_FILL_FULL = 0xFFE2C8FF; // pale lilac once the charge is full

    private static boolean opened; // a Domain is open — the key then acts after one tick
    private static int held; // ticks of the current hold
    private static boolean sent; // we've fired the request for this hold already
    private static boolean hurtLastTick; // for edge-detecting "took damage", so being hurt over several ticks aborts only once

    private DomainCharge() {}

    public static void setOpened(boolean open) { opened = open; }

    public static boolean opened() { return opened; }

    public static void reset() { opened = false; held = 0; sent = false; hurtLastTick = false; }

    /** Client tick: advance the hold while the key is down, abort on hurt/release. */
    public static void tick(LocalPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        // Drain queued clicks like CastCharge does; only the held state counts.
        while (TelroraKeys.DOMAIN.m_90859_()) {}
        // An open screen or a missing player ends the hold.
        if (player == null || mc.f_91080_ != null) {
            stop(held > 0); // only cancel a live hold — don't spam the wire when idle
            return;
        }
        // While the hurt timer runs, down below is forced false, so no charge can start or
        // continue until it reaches 0.
        boolean hurt = player.f_20916_ > 0;
        // Cancel only on the transition into being hurt, not on every hurt tick.
        if (hurt && !hurtLastTick) {
            stop(held > 0);
            hurtLastTick = true;
            return;
        }
        hurtLastTick = hurt;
        boolean down = !hurt && TelroraKeys.DOMAIN.m_90857_();
        int need = opened ? 1 : CHARGE_TICKS; // an open domain needs one tick; opening needs the full charge
        if (down) {
            // held == 0 marks the first tick of a hold; no start is sent while a domain is open.
            if (held == 0 && !opened) TelroraNetwork.sendDomainCharge(true); // tell the server a charge started
            held++;
            // sent limits the request to one per hold; held keeps counting while the key stays
            // down.
            if (!sent && held >= need) { // request once the hold is long enough
                TelroraNetwork.sendDomainRequest();
                sent = true;
            }
        } else {
            stop(held > 0); // released early — tell the server to cancel the charge
        }
    }

    /** End the current hold; tell the server only if one actually started ({@code notify}), so an
     *  idle tick doesn't send a packet every tick. */
    private static void stop(boolean notify) {
        if (notify) TelroraNetwork.sendDomainCharge(false);
        // Clearing sent lets the next hold request again.
        held = 0;
        sent = false;
    }

    /** Drawn above the hotbar while charging a domain that isn't open yet. */
    public static void renderBar(GuiGraphics g) {
        // No meter while a domain is open, since a one-tick hold needs none. Example: held 20
        // gives 20 / 40 = 0.5.
        if (held <= 0 || opened) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        int x = (sw - BAR_WIDTH) / 2;
        int y = (int) (sh * BAR_Y_RATIO);
        float pct = Math.min(1f, held / (float) CHARGE_TICKS);
        // Dark backdrop, tinted frame, and a fill that brightens once the charge is full.
        HackerTheme.rect(g, x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, 0x7F000000);
        HackerTheme.outline(g, x - 1, y - 1, BAR_WIDTH + 2, BAR_HEIGHT + 2, HackerTheme.alpha(BAR_FILL, 0.55f));
        HackerTheme.meter(g, x, y, BAR_WIDTH, BAR_HEIGHT, pct, pct >= 0.999f ? BAR_FILL_FULL : BAR_FILL);
    }
}
