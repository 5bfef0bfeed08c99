/*
 * Charges a launch while ShadowDive.diving reports the player diving, no screen is open and the
 * mc.f_91066_.f_92089_ key is held, sends the charge through TelroraNetwork.sendLaunch when that
 * key is let go, and draws a centred meter of the charge. tick, run once per client tick, and
 * reset are the only writers of charge and wasDown; renderBar only reads them, so the bar shows
 * what the last tick left.
 */
package com.telrora.client;

import com.telrora.network.TelroraNetwork;
import com.telrora.skill.ShadowDive;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class ShadowLaunch {
    public static final float MAX_CHARGE = 2.0F;
    private static final float STEP = 0.1F;
    private static final float MIN_TO_SEND = 0.15F;
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;
    private static final int BAR_BOTTOM_OFFSET = 45;
    private static final int BAR_FILL = 0xFFB08CE8;
    private static final int BAR_FILL_FULL = 0xFFE2C8FF;

    private static float charge = 0.0F;
    private static boolean wasDown = false;

    private ShadowLaunch() {
    }

    public static void tick(LocalPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        if (player == null) {
            reset();
            return;
        }

        boolean diving = mc.f_91080_ == null && ShadowDive.diving(player);
        boolean held = diving && mc.f_91066_.f_92089_.m_90857_();
        // A charge can only start on a tick where player.m_20096_() is true; once wasDown is set
        // it keeps building whatever that returns.
        boolean active = held && (wasDown || player.m_20096_());

        if (active) {
            // Adds 0.1 per tick, so an empty charge reaches MAX_CHARGE after 20 ticks.
            charge = Math.min(MAX_CHARGE, charge + STEP);
            wasDown = true;
            return;
        }

        if (wasDown) {
            // A one-tick tap leaves 0.1, under MIN_TO_SEND, so nothing is sent; two ticks give 0.2
            // and do send.
            if (charge >= MIN_TO_SEND) {
                TelroraNetwork.sendLaunch(charge);
            }
            charge = 0.0F;
            wasDown = false;
            return;
        }
        // Keeps charge at zero while idle so renderBar stays hidden.
        charge = 0.0F;
    }

    public static void reset() {
        charge = 0.0F;
        wasDown = false;
    }

    public static float charge() {
        return charge;
    }

    public static void renderBar(GuiGraphics graphics) {
        if (charge <= 0.0F) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }

        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        // Centres the bar, e.g. a 427-wide scaled window gives x = (427 - 182) / 2 = 122.
        int x = (width - BAR_WIDTH) / 2;
        int y = height - BAR_BOTTOM_OFFSET;

        HackerTheme.rect(graphics, x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, 0x7F000000);
        HackerTheme.outline(graphics, x - 1, y - 1, BAR_WIDTH + 2, BAR_HEIGHT + 2,
                HackerTheme.alpha(BAR_FILL, 0.55F));
        float pct = charge / MAX_CHARGE;
        HackerTheme.meter(graphics, x, y, BAR_WIDTH, BAR_HEIGHT, pct,
                pct >= 0.999F ? BAR_FILL_FULL : BAR_FILL);
        // The 0.999 threshold lets a float sum just under MAX_CHARGE still count as full.
        if (pct >= 0.999F) {
            String label = Component.m_237115_("telrora.hud.shadow.launch_full").getString();
            graphics.m_280137_(mc.f_91062_, label, width / 2, y - 12,
                    HackerTheme.pulse(BAR_FILL_FULL, 0.6F, 1.0F, 700.0F));
        }
    }

    public static int accent() {
        return BAR_FILL;
    }
}
