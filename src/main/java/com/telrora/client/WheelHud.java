/*
 * Keeps the last AdaptationHudPacket state on the client and draws it in the top-left: a spinning
 * wheel texture, one row per adaptation entry, the abilities, a dive label, then the ShadowLaunch,
 * DomainCharge and CastCharge bars. accept overwrites all state from each packet and reset clears
 * it; hasWheel and bossAdapted gate WheelFlyClient's flight. Rows stack by passing the running y
 * from one drawing step to the next.
 */
package com.telrora.client;

import com.telrora.adapt.AdaptationKeys;
import com.telrora.adapt.TelroraOptions;
import com.telrora.network.AdaptationHudPacket;
import com.telrora.skill.ShadowDive;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class WheelHud {
    private static final ResourceLocation TEXTURE = new ResourceLocation("telrora", "textures/gui/wheel_hud.png");
    private static final int MARGIN = 5;
    private static final int WHEEL_SIZE = 30;
    private static final int ROW_HEIGHT = 9;
    private static final int NAME_WIDTH = 82;
    private static final long SPIN_MS = 850L;

    private static final int[] TRACK_COLORS = {
            0xFF9BD8FF,
            0xFFFFA07A,
            0xFFB6EE8C
    };

    private static final int ABILITY_GAP = 4;
    private static final int ABILITY_SELECTED = 0xFF5CF0FF;
    private static final int ABILITY_IDLE = 0xFF9C8CB8;

    private static final int DIVE_COLOR = 0xFFB08CE8;

    private static boolean visible = false;
    private static List<AdaptationHudPacket.Entry> entries = List.of();
    /**
     * Integer.MIN_VALUE marks that no packet has set a spin sequence yet.
     */
    private static int lastSpin = Integer.MIN_VALUE;
    private static long spinStart = 0L;
    private static boolean bodyGrowOn = false;

    private static List<AdaptationHudPacket.Ability> abilities = List.of();
    private static boolean bossAdapted = false;

    private WheelHud() {
    }

    public static void accept(AdaptationHudPacket packet) {
        visible = packet.wheel();
        entries = packet.entries();
        bodyGrowOn = packet.bodyGrow();
        abilities = packet.abilities();
        bossAdapted = packet.bossAdapted();
        if (packet.spinSeq() != lastSpin) {
            // The first packet only records its sequence, so joining plays no spin; each later
            // change starts an 850 ms spin from now.
            if (lastSpin != Integer.MIN_VALUE) {
                spinStart = System.currentTimeMillis();
            }
            lastSpin = packet.spinSeq();
        }
    }

    public static void reset() {
        visible = false;
        entries = List.of();
        abilities = List.of();
        bodyGrowOn = false;
        bossAdapted = false;
        lastSpin = Integer.MIN_VALUE;
        spinStart = 0L;
    }

    public static boolean hasWheel() {
        return visible;
    }

    public static String selectedAbilityId() {
        for (AdaptationHudPacket.Ability a : abilities) {
            if (a.selected()) {
                return a.id();
            }
        }
        return null;
    }

    public static boolean bossAdapted() {
        return bossAdapted;
    }

    public static float bodyScale() {
        if (!bodyGrowOn) {
            return 1.0F;
        }
        // Only a positive spin sequence picks a scale from TelroraOptions.bodyScaleFor; otherwise
        // the body stays at 1.
        if (lastSpin == Integer.MIN_VALUE || lastSpin <= 0) {
            return 1.0F;
        }
        return TelroraOptions.bodyScaleFor(lastSpin);
    }

    public static void render(GuiGraphics graphics) {
        if (!visible) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) {
            return;
        }

        drawWheel(graphics);

        Font font = mc.f_91062_;
        int x = MARGIN;
        // Rows start just under the wheel, at 5 + 30 + 2 = 37, and step 9 pixels each, so two
        // entries sit at 37 and 46.
        int y = MARGIN + WHEEL_SIZE + 2;

        for (AdaptationHudPacket.Entry entry : entries) {
            // Names are trimmed to NAME_WIDTH by font.m_92834_ so long names do not widen the
            // rows.
            String name = font.m_92834_(
                    AdaptationKeys.display(entry.key()).getString(), NAME_WIDTH);
            String percent = " " + entry.percent() + "%";
            // An out-of-range track falls back to the nearest colour: 7 gives index 2, -1 gives
            // index 0.
            int color = TRACK_COLORS[Mth.m_14045_(entry.track(), 0, TRACK_COLORS.length - 1)];

            int nameWidth = font.m_92895_(name);
            int percentWidth = font.m_92895_(percent);
            graphics.m_280509_(x - 1, y - 1, x + nameWidth + percentWidth + 2, y + ROW_HEIGHT - 1, 0x1F000000);
            graphics.m_280056_(font, name, x, y, color, true);
            graphics.m_280056_(font, percent, x + nameWidth, y, 0xFFE6E6E6, true);
            y += ROW_HEIGHT;
        }

        int afterAbilities = drawAbilities(graphics, font, y);
        drawDiveState(graphics, font, afterAbilities);
        ShadowLaunch.renderBar(graphics);
        DomainCharge.renderBar(graphics);
        CastCharge.renderBar(graphics);
    }

    private static void drawDiveState(GuiGraphics graphics, Font font, int y) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !ShadowDive.diving(mc.f_91074_)) {
            return;
        }
        int x = MARGIN;
        String text = Component.m_237115_("telrora.hud.shadow").getString();
        // drawAbilities returns the y just below its last row, or its input when empty, with no
        // trailing gap, so the gap is added here.
        y += ABILITY_GAP;
        graphics.m_280509_(x - 1, y - 1, x + font.m_92895_(text) + 2, y + ROW_HEIGHT - 1, 0x1F000000);
        graphics.m_280056_(font, text, x, y, DIVE_COLOR, true);
    }

    private static int drawAbilities(GuiGraphics graphics, Font font, int entriesEndY) {
        if (abilities.isEmpty()) {
            return entriesEndY;
        }

        int x = MARGIN;
        int y = entriesEndY + ABILITY_GAP;
        for (AdaptationHudPacket.Ability a : abilities) {
            boolean selected = a.selected();
            String name = font.m_92834_(
                    Component.m_237115_("telrora.ability." + a.id()).getString(), NAME_WIDTH);
            // The selected ability is marked with "> ", and the two-space indent keeps the others
            // aligned with it.
            String line = (selected ? "> " : "  ") + name;
            int color = selected ? ABILITY_SELECTED : ABILITY_IDLE;
            graphics.m_280509_(x - 1, y - 1, x + font.m_92895_(line) + 2, y + ROW_HEIGHT - 1, 0x1F000000);
            graphics.m_280056_(font, line, x, y, color, true);
            y += ROW_HEIGHT;
        }
        return y;
    }

    private static void drawWheel(GuiGraphics graphics) {
        PoseStack pose = graphics.m_280168_();
        float half = WHEEL_SIZE / 2F;
        float angle = spinAngle();
        boolean spinning = angle != 0F;
        // While a spin runs, wobble and jitter are 0, so only the spin angle turns the wheel.
        float wobble = spinning ? 0F : idleWobble();
        float jitterX = spinning ? 0F : idleJitter(7.3, 0.55F);
        float jitterY = spinning ? 0F : idleJitter(4.9, 0.45F);

        pose.m_85836_();
        // Translating to the centre, rotating, then translating back by half the size makes the
        // 30-pixel image turn about its own centre; jitter shifts that centre by under a pixel.
        pose.m_252880_(MARGIN + half + jitterX, MARGIN + half + jitterY, 0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(angle + wobble));
        pose.m_252880_(-half, -half, 0F);
        // Draws the whole 128 by 128 texture scaled into the 30 by 30 square.
        graphics.m_280411_(TEXTURE, 0, 0, WHEEL_SIZE, WHEEL_SIZE, 0.0F, 0.0F, 128, 128, 128, 128);
        pose.m_85849_();
    }

    private static float spinAngle() {
        if (spinStart <= 0L) {
            return 0F;
        }
        // Elapsed fraction of SPIN_MS; a cubic ease-out turns it into one full turn that starts
        // fast and slows, e.g. t = 0.5 gives 1 - 0.125 = 0.875, or 315 degrees.
        float t = (System.currentTimeMillis() - spinStart) / (float) SPIN_MS;
        if (t >= 1F) {
            // Clearing spinStart ends the spin; a full 360 degrees looks the same as 0.
            spinStart = 0L;
            return 0F;
        }
        float eased = 1F - (float) Math.pow(1F - t, 3.0);
        return 360F * eased;
    }

    private static float idleWobble() {
        double t = System.currentTimeMillis() / 1000.0;
        // Two sines give a sway of at most 2.4 + 1.2 = 3.6 degrees.
        double sway = Math.sin(t * 2.3) * 2.4 + Math.sin(t * 5.9) * 1.2;
        // Raising the positive half of a sine to the 80th power keeps it near 0 except close to
        // its peaks, adding a brief kick of up to 6 degrees about every 3.7 seconds.
        double twitch = Math.pow(Math.max(0.0, Math.sin(t * 1.7)), 80.0) * 6.0;
        return (float) (sway + twitch);
    }

    private static float idleJitter(double speed, float amount) {
        double t = System.currentTimeMillis() / 1000.0;
        return (float) (Math.sin(t * speed) * amount);
    }
}
