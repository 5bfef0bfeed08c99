// Stand-in of Minecraft 1.20.1 (not the game): math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** floor */
    public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int m_14143_(float v) { int i = (int) v; return v < i ? i - 1 : i; }
    /** ceil */
    public static int m_14165_(double v) { int i = (int) v; return v > i ? i + 1 : i; }
    /** clamp */
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    /** atan2 */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    /** lerp */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** wrapDegrees */
    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
    public static double m_14175_(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
    /** rotLerp: lerp along the shorter way round */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    /** sin / cos (in radians, float) */
    public static float m_14031_(float r) { return (float) Math.sin(r); }
    /**
     * Like sin above, this uses Math directly, so results are exact; the game's Mth reads sin and
     * cos from a lookup table, so its values can differ slightly.
     */
    public static float m_14089_(float r) { return (float) Math.cos(r); }
    /** sqrt */
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    /** hsvToRgb: 0xRRGGBB */
    public static int m_14169_(float h, float s, float v) {
        int i = (int) (h * 6.0F) % 6;
        float f = h * 6.0F - (float) Math.floor(h * 6.0F);
        float p = v * (1.0F - s), q = v * (1.0F - f * s), t = v * (1.0F - (1.0F - f) * s);
        float r, g, b;
        switch (i < 0 ? i + 6 : i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        int ri = m_14045_((int) (r * 255.0F), 0, 255), gi = m_14045_((int) (g * 255.0F), 0, 255),
                bi = m_14045_((int) (b * 255.0F), 0, 255);
        return ri << 16 | gi << 8 | bi;
    }
}
