/*
 * Holds mutable water-effect tuning values and the ordered wake color bands. WaveSpawner reads
 * INITIAL_STRENGTH for trail nodes, WakeRenderer keys its texture cache on RESOLUTION, and
 * WaveColor.sampleColor scans WAKE_BANDS in order.
 */
package com.telrora.client.wave;

/** Water-effect tuning constants + wake color bands. */
public final class WaveConfig {
    public static float WAVE_PROPAGATION_FACTOR = 0.95f;
    public static float WAVE_DECAY_FACTOR = 0.5f;
    public static int INITIAL_STRENGTH = 20;
    public static int SPLASH_STRENGTH = 100;
    public static int RESOLUTION = 16;
    public static float WAVE_OPACITY = 1f;
    public static int FLOOD_FILL_DISTANCE = 2;
    public static int FLOOD_FILL_TICK_DELAY = 2;
    public static int NODE_MAX_AGE = 30;

    public static final String FOLLY_RED = "#ffff005a";

    /**
     * lower and upper are both inclusive in sampleColor; highlight makes blend keep this color
     * instead of mixing it with the fluid color.
     */
    public record Band(String color, float lower, float upper, boolean highlight) {
    }

    /**
     * Order matters: sampleColor returns the first band whose range contains the value, so shared
     * edges such as 1 or 10 go to the earlier band.
     */
    public static final Band[] WAKE_BANDS = {
            new Band("#00000000", -15, 1, false),
            new Band("#b4000000", 1, 10, false),
            new Band(FOLLY_RED, 10, 20, true),
            new Band("#b4000000", 20, 45, false),
            new Band("#64505050", 45, 50, false)
    };

    private WaveConfig() {
    }
}
