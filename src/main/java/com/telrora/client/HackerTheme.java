package com.telrora.client;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.joml.Quaternionf;

/**
 * Shared HUD/screen styling: a palette plus drawing helpers (outlines, dashes, corner brackets,
 * grid, scanlines, light sweep, marquee, meters, hex stream, radar, caret, typewriter text).
 * All animation runs on wall-clock time ({@link Util#m_137550_()}).
 * Every primitive normalises its corners and skips empty rects.
 */
public final class HackerTheme {
    private HackerTheme() {}

    // ---- Palette (ARGB) ---------------------------------------------------------------
    public static final int ORANGE = 0xFFFF8200;
    public static final int ORANGE_HI = 0xFFFFB454;
    public static final int ORANGE_MID = 0xFFFF9A2E;
    public static final int ORANGE_DEEP = 0xFF5E3200;
    public static final int TEXT = 0xFFD9D3C7;
    public static final int TEXT_HI = 0xFFFFE6C4;
    public static final int DIM = 0xFF6E6659;
    public static final int DIM_HI = 0xFF9C9080;
    public static final int OK = 0xFF63D06A;
    public static final int BAD = 0xFFFF4436;

    /** Background gradient colors. */
    public static final int BG_TOP = 0xFF0A0A0C;
    public static final int BG_BOT = 0xFF1A1A21;

    /** Translucent orange line. */
    public static final int LINE = 0x55FF8200;
    /** Background grid stroke. */
    public static final int GRID = 0x0CFF8200;
    /** Panel interior fills. */
    public static final int CARD = 0x10FF8200;
    public static final int CARD_EDGE = 0x4AFF8200;
    public static final int ROW_ALT = 0x08FF8200;
    public static final int ROW_HOVER = 0x1CFF8200;

    // ---- Time -------------------------------------------------------------------------
    /** Clock for all animation, in milliseconds. */
    private static long t() {
        return Util.m_137550_();
    }

    /** Linear 0→1 ramp of the clock over {@code periodMs}; 0 for a non-positive period. */
    public static float phase(float periodMs) {
        if (periodMs <= 0f) return 0f;
        // The period is truncated to whole milliseconds for the modulo; a 2600 ms period yields 0
        // at each multiple of 2600.
        return (t() % (long) periodMs) / periodMs;
    }

    /** Smooth -1..1 sine over the clock. */
    public static float wave(float periodMs) {
        return (float) Math.sin(phase(periodMs) * Math.PI * 2.0);
    }

    /** True during the first half of each period — a steady caret-style blink. */
    public static boolean blink(float periodMs) {
        // With a 1000 ms period this is true for 0–499 ms and false for 500–999 ms.
        return (t() % (long) periodMs) < (long) (periodMs * 0.5f);
    }

    // ---- Helpers ----------------------------------------------------------------------

    /** Cubic ease-out for a 0→1 progress (fast start, soft landing). */
    public static float easeOut(float t) {
        // Input is clamped to 0–1 first. For example, easeOut(0.5) = 1 - 0.5³ = 0.875.
        t = 1f - (t < 0f ? 0f : Math.min(t, 1f));
        return 1f - t * t * t;
    }

    public static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    /** Lift an ARGB color toward white by {@code f} (0–1), leaving the alpha untouched. */
    public static int brighten(int color, float f) {
        int r = color >> 16 & 0xFF, g = color >> 8 & 0xFF, b = color & 0xFF;
        // Each channel moves the fraction f of the way to 255. Red 128 with f = 0.5 becomes 128 +
        // 63.5, truncated to 191.
        r = (int) (r + (255 - r) * f);
        g = (int) (g + (255 - g) * f);
        b = (int) (b + (255 - b) * f);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Scale a color's alpha by {@code f}, clamped to 0–255. */
    public static int alpha(int color, float f) {
        // The unsigned shift reads alpha as 0–255 even when the top bit is set. Alpha 0xFF with f
        // = 0.22 gives 56.
        int a = (int) (((color >>> 24) & 0xFF) * f);
        if (a < 0) a = 0;
        if (a > 255) a = 255;
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /** {@link #alpha} with the fade level oscillating between {@code lo} and {@code hi} via {@link #wave}. */
    public static int pulse(int color, float lo, float hi, float periodMs) {
        // With lo 0.45 and hi 1, the alpha factor swings from 0.45 at the wave's trough to 1 at
        // its peak.
        return alpha(color, lo + (hi - lo) * (wave(periodMs) + 1f) * 0.5f);
    }

    /** Deterministic 32-bit avalanche hash (lowbias32), non-negative result. */
    public static int hash(int v) {
        v ^= v >>> 16;
        v *= 0x7FEB352D;
        v ^= v >>> 15;
        v *= 0x846CA68B;
        v ^= v >>> 16;
        // Masking the sign bit keeps callers' array indexing and modulo non-negative.
        return v & 0x7FFFFFFF;
    }

    // ---- Primitives -------------------------------------------------------------------

    public static void rect(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        // Checked after the swap, so reversed or zero-size rects both draw nothing.
        if (x1 == x2 || y1 == y2) return;
        g.m_280509_(x1, y1, x2, y2, color);
    }

    /** 1px hollow rect. */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        // The side strokes stop one pixel short at each end so no corner pixel is drawn twice.
        // Otherwise translucent colors would come out darker at the corners.
        if (w <= 0 || h <= 0) return;
        rect(g, x, y, x + w, y + 1, color);             // top
        rect(g, x, y + h - 1, x + w, y + h, color);      // bottom
        rect(g, x, y + 1, x + 1, y + h - 1, color);      // left
        rect(g, x + w - 1, y + 1, x + w, y + h - 1, color); // right
    }

    /** Horizontal dashes on a {@code dash}+{@code gap} rhythm. */
    public static void dashH(GuiGraphics g, int x, int y, int w, int color, int dash, int gap) {
        // dash + gap must be positive or the loop never advances.
        for (int dx = 0; dx < w; dx += dash + gap) {
            // The last dash is clipped at x + w.
            rect(g, x + dx, y, Math.min(x + dx + dash, x + w), y + 1, color);
        }
    }

    /** Vertical dashes on a {@code dash}+{@code gap} rhythm. */
    public static void dashV(GuiGraphics g, int x, int y, int h, int color, int dash, int gap) {
        for (int dy = 0; dy < h; dy += dash + gap) {
            rect(g, x, y + dy, x + 1, Math.min(y + dy + dash, y + h), color);
        }
    }

    /** Four L-shaped corner brackets hugging (x,y,w,h). */
    public static void brackets(GuiGraphics g, int x, int y, int w, int h, int color, int len) {
        rect(g, x, y, x + len, y + 1, color);
        rect(g, x, y, x + 1, y + len, color);
        rect(g, x + w - len, y, x + w, y + 1, color);
        rect(g, x + w - 1, y, x + w, y + len, color);
        rect(g, x, y + h - 1, x + len, y + h, color);
        rect(g, x, y + h - len, x + 1, y + h, color);
        rect(g, x + w - len, y + h - 1, x + w, y + h, color);
        rect(g, x + w - 1, y + h - len, x + w, y + h, color);
    }

    /** Faint grid — 1px strokes every {@code step} px in {@link #GRID}. */
    public static void grid(GuiGraphics g, int x, int y, int w, int h, int step) {
        // Steps under 2 would fill the area solid, so they draw nothing.
        if (step < 2) return;
        for (int gx = x; gx < x + w; gx += step) rect(g, gx, y, gx + 1, y + h, GRID);
        for (int gy = y; gy < y + h; gy += step) rect(g, x, gy, x + w, gy + 1, GRID);
    }

    /** CRT scanlines: a 1px dark row every 4px, drifting downward over {@code w×h}. */
    public static void crt(GuiGraphics g, int x, int y, int w, int h) {
        // crawl cycles 0–3, moving one pixel every 24 ms, so the pattern repeats every 96 ms.
        int crawl = (int) ((t() / 24L) % 4L);
        int a = 0x1C000000;
        for (int sy = y - 3 + crawl; sy < y + h; sy += 4) rect(g, x, sy, x + w, sy + 1, a);
    }

    /** Slow horizontal light band gliding down {@code w×h}. */
    public static void sweepLight(GuiGraphics g, int x, int y, int w, int h) {
        int band = 54;
        // The band centre travels from y - 54 to y + h + 54 over 4.2 s, so the band starts and
        // ends fully outside the area.
        int cy = y - band + (int) ((h + band * 2) * phase(4200));
        rect(g, x, cy - band, x + w, cy, alpha(ORANGE, 0.022f));
        rect(g, x, cy - 3, x + w, cy + 3, alpha(ORANGE_HI, 0.07f));
        rect(g, x, cy + 3, x + w, cy + band, alpha(ORANGE, 0.014f));
    }

    /** Left-to-right marquee: a faint full-width rail with a brighter segment gliding across it. */
    public static void marquee(GuiGraphics g, int x, int y, int w, int color) {
        rect(g, x, y, x + w, y + 1, alpha(color, 0.22f));
        float t = phase(2600f);
        int seg = 30;
        // The segment start runs from x - 30 to x + w over 2.6 s. It is clipped to the rail so it
        // slides in and out.
        int cx = x - seg + (int) ((w + seg) * t);
        int a = Math.max(x, cx), b = Math.min(x + w, cx + seg);
        if (b > a) rect(g, a, y, b, y + 1, alpha(color, 0.85f));
    }

    /** Progress bar with {@link #ORANGE} as accent. */
    public static void meter(GuiGraphics g, int x, int y, int w, int h, float pct, int fill) {
        meter(g, x, y, w, h, pct, fill, HackerTheme.ORANGE);
    }

    /**
     * Progress bar: dark interior, accent outline and ten-segment tick scale, the filled part with
     * a moving highlight and a pulsing tip at the fill edge.
     */
    public static void meter(GuiGraphics g, int x, int y, int w, int h, float pct, int fill, int accent) {
        float p = clamp01(pct);
        rect(g, x, y, x + w, y + h, 0xFF101013);
        outline(g, x - 1, y - 1, w + 2, h + 2, alpha(accent, 0.30f));
        for (int i = 1; i < 10; i++) {
            // Integer division places the nine ticks; for w = 100 they sit at 10, 20, …, 90.
            int tx = x + w * i / 10;
            rect(g, tx, y + h - 3, tx + 1, y + h, alpha(accent, 0.20f));
        }
        // The fill width is truncated: pct 0.5 over w = 101 fills 50 px.
        int fw = (int) (w * p);
        if (fw > 0) {
            rect(g, x, y, x + fw, y + h, fill);
            int seg = 44;
            int cx = x - seg + (int) ((fw + seg) * phase(1500f));
            int a = Math.max(x, cx), b = Math.min(x + fw, cx + seg);
            if (b > a) rect(g, a, y, b, y + h, 0x26FFFFFF);
            // The tip is 2 px wide, centred on the fill edge, and sticks out 2 px above and below
            // the bar.
            rect(g, x + fw - 1, y - 2, x + fw + 1, y + h + 2,
                    pulse(brighten(accent, 0.55f), 0.45f, 1f, 900f));
        }
    }

    /** Hex digits for {@link #hexStream}. */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * A row of {@code count} pseudo-random hex digits in groups of four, re-rolling every 130 ms.
     * {@code seed} decorrelates separate rows.
     */
    public static void hexStream(GuiGraphics g, Font font, int x, int y, int count, int seed, int color) {
        long step = t() / 130;
        // The extra count / 3 of capacity covers the group spaces.
        StringBuilder sb = new StringBuilder(count + count / 3);
        for (int i = 0; i < count; i++) {
            if (i > 0 && i % 4 == 0) sb.append(' ');
            // Offsetting by step + i shifts the whole row each step. Multiplying the seed by 7919
            // keeps rows with nearby seeds apart, and the 0xF mask keeps the index in 0–15.
            int hv = hash(seed * 7919 + (int) (step + i)) & 0xF;
            sb.append(HEX[hv]);
        }
        g.m_280056_(font, sb.toString(), x, y, color, false);
    }

    /**
     * Radar sweep centered on {@code (cx,cy)}: two diamond rings and a rotating arm with a
     * bright tip.
     */
    public static void radar(GuiGraphics g, int cx, int cy, int r, int color) {
        diamond(g, cx, cy, r, alpha(color, 0.22f));
        diamond(g, cx, cy, r * 2 / 3, alpha(color, 0.14f));
        // Push and pop around the translate and rotate so later drawing is untouched. The arm is
        // drawn along local +x and spins a full turn every 2.2 s.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0f);
        float spin = phase(2200f) * 360f;
        g.m_280168_().m_252781_(new Quaternionf().rotateZ((float) Math.toRadians(spin)));
        rect(g, 0, -1, r, 0, alpha(color, 0.55f));
        rect(g, r - 3, -1, r, 0, alpha(color, 1f));
        g.m_280168_().m_85849_();
        rect(g, cx - 1, cy - 1, cx + 1, cy + 1, alpha(color, 0.9f));
    }

    /** A square outline rotated 45° around {@code (cx,cy)}, with half-diagonal {@code r}. */
    private static void diamond(GuiGraphics g, int cx, int cy, int r, int color) {
        // 0.7071 is about 1/√2, so after the 45° turn the corners sit r from the centre. With r =
        // 30, half is 21 and the corners land near 29.7.
        int half = (int) (r * 0.7071f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0f);
        g.m_280168_().m_252781_(new Quaternionf().rotateZ((float) Math.toRadians(45)));
        outline(g, -half, -half, half * 2, half * 2, color);
        g.m_280168_().m_85849_();
    }

    /** Blinking 1px text cursor. */
    public static void caret(GuiGraphics g, int x, int y, int h, int color) {
        if (!blink(1000f)) return;
        rect(g, x, y, x + 1, y + h, color);
    }

    /** The first {@code ageMs} worth of {@code full} at {@code cps} chars/sec — typewriter text. */
    public static String type(String full, long ageMs, float cps) {
        // 1500 ms at 20 chars/sec shows 30 characters. A negative age shows nothing.
        int n = (int) (ageMs * cps / 1000f);
        if (n >= full.length()) return full;
        if (n <= 0) return "";
        return full.substring(0, n);
    }

}
