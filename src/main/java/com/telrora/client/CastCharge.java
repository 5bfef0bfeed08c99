package com.telrora.client;

import com.telrora.network.TelroraNetwork;
import com.telrora.skill.MeleeCombo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the cast key hold. Counts the ticks the key is held, tells the server when the
 * hold starts and ends (handing over the reached charge fraction on release), and draws a charge bar
 * above the hotbar, with the red zone marked on it when one is set.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CastCharge {

    /**
     * Bar geometry shared with DomainCharge: 140 pixels wide, 5 high, centred horizontally.
     */
    private static final int BAR_WIDTH = 140;
    private static final int BAR_HEIGHT = 5;
    private static final float BAR_Y_RATIO = 0.62f; // placed between crosshair (center) and hotbar
    private static final int BAR_FILL = 0xFFFFC65C; // amber
    private static final int BAR_FILL_FULL = 0xFFFFF0C0; // pale gold once a charge is maxed
    private static final int BAR_COMBO = 0xFFFF8A5C; // orange for the combo
    private static final int ZONE_COLOR = 0xFFFF3B30; // the red zone
    private static final int ZONE_EDGE = 0xFFFFD0CC;

    private static int held;
    private static boolean down;
    /** The selected ability id for this charge (fixed from press to release). */
    private static String ability;
    /** Where the red zone sits and how wide (fractions of the bar), set via {@link #setZone}.
     *  {@code zoneWidth} 0 means no zone this charge. */
    private static float zoneCenter = 0.65f;
    private static float zoneWidth = 0f;

    private CastCharge() {}

    /** Client: adopt the red zone for this charge. */
    public static void setZone(float center, float width) {
        zoneCenter = center;
        zoneWidth = width;
    }

    /** Client: clear the hold state and the zone. */
    public static void reset() {
        held = 0;
        down = false;
        ability = null;
        zoneWidth = 0f;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so held grows by exactly one per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Drain queued clicks; the cast works off the held state only.
        while (TelroraKeys.CAST.m_90859_()) {}
        LocalPlayer player = mc.f_91074_;
        // While no player exists or a screen is open, held does not grow, and a hold is released
        // only once the key is no longer down.
        if (player == null || mc.f_91080_ != null) {
            if (down && !TelroraKeys.CAST.m_90857_()) release();
            return;
        }
        boolean pressed = TelroraKeys.CAST.m_90857_();
        // start() runs before the held++ below, so the press tick already leaves held at 1 and the
        // bar shows at once.
        if (pressed && !down) {
            start();
        } else if (!pressed && down) {
            release();
        }
        down = pressed;
        if (pressed) held++;
    }

    private static void start() {
        TelroraNetwork.sendCastHold(true, 0); // arm the charge server-side ...
        held = 0; // ... and zero the client mirror to match
        // Read once per hold, so changing the wheel selection mid-hold does not change this cast's
        // charge time.
        ability = WheelHud.selectedAbilityId();
    }

    private static void release() {
        // progress() must run before held is cleared, or every release would send 0.
        TelroraNetwork.sendCastHold(false, progress()); // hand the release fraction to the server
        held = 0;
        down = false; // also under an open screen, so one release is sent, not one per tick
        ability = null;
    }

    /** 0..1 charge progress against this cast's full-charge tick count (0 for ids without a charge time). */
    private static float progress() {
        // ability is null outside a hold, and null is never passed on. Example: full 20 and held
        // 10 give 0.5; held 30 is capped at 1.
        int full = MeleeCombo.chargeTicks(ability == null ? "" : ability);
        if (full <= 0) return 0f;
        return Math.min(1f, held / (float) full);
    }

    /** Drawn above the hotbar while charging (a no-op for ids without a charge time). */
    public static void renderBar(GuiGraphics g) {
        if (!down || held <= 0 || ability == null) return;
        int full = MeleeCombo.chargeTicks(ability);
        if (full <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        float pct = Math.min(1f, held / (float) full);
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // Example: on a 480-wide screen x = (480 - 140) / 2 = 170; at height 270, y = (int) (270 *
        // 0.62) = 167.
        int x = (sw - BAR_WIDTH) / 2;
        int y = (int) (sh * BAR_Y_RATIO);
        boolean combo = "combo".equals(ability); // the combo gets its own colour
        // 0.999 rather than 1 tolerates float rounding in held / full.
        int fill = combo ? BAR_COMBO : (pct >= 0.999f ? BAR_FILL_FULL : BAR_FILL);

        HackerTheme.rect(g, x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, 0x7F000000);
        HackerTheme.outline(g, x - 1, y - 1, BAR_WIDTH + 2, BAR_HEIGHT + 2, HackerTheme.alpha(fill, 0.55f));
        if (zoneWidth > 0f) { // the red zone on the bar
            // The zone is centred on zoneCenter: center 0.65 and width 0.1 give zx = x + round(0.6
            // * 140) = x + 84 and zw = 14.
            int zx = x + Math.round((zoneCenter - zoneWidth * 0.5f) * BAR_WIDTH);
            // At least 2 pixels so a very narrow zone stays visible; width 0.005 rounds to 1 and
            // is widened to 2.
            int zw = Math.max(2, Math.round(zoneWidth * BAR_WIDTH));
            g.m_280509_(zx, y - 1, zx + zw, y + BAR_HEIGHT + 1, ZONE_COLOR);
            g.m_280509_(zx, y - 1, zx + zw, y - 1 + 1, ZONE_EDGE);
            g.m_280509_(zx, y + BAR_HEIGHT, zx + zw, y + BAR_HEIGHT + 1, ZONE_EDGE);
        }
        HackerTheme.meter(g, x, y, BAR_WIDTH, BAR_HEIGHT, pct, fill);
    }
}
