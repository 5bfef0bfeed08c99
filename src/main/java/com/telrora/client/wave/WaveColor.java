/*
 * Holds one color as separate 0–255 channels plus packed ARGB and ABGR ints, and maps a wake value
 * to a color. sampleColor squashes the value into a band range, picks the first matching
 * WaveConfig band and returns its blended color in ABGR order.
 */
package com.telrora.client.wave;

/** ARGB color helper. */
public final class WaveColor {
    public final int argb;
    public final int abgr;
    public final int r;
    public final int g;
    public final int b;
    public final int a;

    public WaveColor(int argb) {
        // The unsigned shift keeps alpha in 0–255 even when the top bit is set.
        this((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    public WaveColor(int r, int g, int b, int a) {
        this.argb = (a << 24) | (r << 16) | (g << 8) | b;
        this.abgr = (a << 24) | (b << 16) | (g << 8) | r;
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public WaveColor(String hex) {
        // Parsing as an unsigned long accepts eight hex digits above Integer.MAX_VALUE; the cast
        // keeps the low 32 bits, so "#b4000000" gives a=180, r=g=b=0.
        this((int) Long.parseUnsignedLong(hex.replace("#", ""), 16));
    }

    public static int sampleColor(float eq, int fluidCol, int lightColor, float opacity) {
        // Logistic curve scaled to the open range -50 to 50; eq=0 gives x=0, which falls in the
        // first band, -15 to 1.
        double x = 100 / (1 + Math.exp(-0.1 * eq)) - 50;
        for (WaveConfig.Band b : WaveConfig.WAKE_BANDS) {
            // Band edges touch, so a value exactly on an edge takes the earlier band; x below -15
            // matches no band and yields 0.
            if (x >= b.lower() && x <= b.upper())
                return new WaveColor(b.color()).blend(fluidCol, lightColor, opacity, b.highlight()).abgr;
        }
        return 0;
    }

    public WaveColor blend(int fluidCol, int lightColor, float opacity, boolean highlight) {
        float alpha = a / 255.0f;
        // With a=180 and opacity 1, outAlpha is 180.
        int outAlpha = (int) (opacity * 255 * alpha);
        int tr, tg, tb;
        if (highlight) {
            tr = this.r;
            tg = this.g;
            tb = this.b;
        } else {
            // Non-highlight bands mix this color with fluidCol by alpha, reading red from its low
            // byte; highlight bands keep their own channels.
            tr = (int) (this.r * (1 - alpha) + (fluidCol & 0xFF) * alpha);
            tg = (int) (this.g * (1 - alpha) + ((fluidCol >> 8) & 0xFF) * alpha);
            tb = (int) (this.b * (1 - alpha) + ((fluidCol >> 16) & 0xFF) * alpha);
        }
        // Compound assignment truncates back to int, scaling each channel by the matching byte of
        // lightColor.
        tr *= (lightColor & 0xFF) / 255.0;
        tg *= ((lightColor >> 8) & 0xFF) / 255.0;
        tb *= ((lightColor >> 16) & 0xFF) / 255.0;
        return new WaveColor(tr, tg, tb, outAlpha);
    }
}
