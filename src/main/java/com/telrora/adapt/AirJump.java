package com.telrora.adapt;

/**
 * Mid-air jump tiers, derived from a progress value and clamped to
 * {@link #MIN_TIERS}..{@link #MAX_TIERS}, plus a client-side mirror of the current count.
 */
public final class AirJump {

    public static final int MIN_TIERS = 2;
    public static final int MAX_TIERS = 10;

    private AirJump() {}

    /** Jump tiers for a progress value: {@link #MIN_TIERS} below 2; from 2 on, one more than the
     *  integer level, clamped to {@link #MAX_TIERS}. */
    public static int tiersFor(float strength) {
        int n = MIN_TIERS;
        // The 1e-4 nudge keeps a float just under a whole number, such as 2.99995, from truncating
        // one tier short. Examples: 3.5 gives 4, 1.9 gives 2, and 12 gives 13, clamped to 10.
        if (strength >= 2) n = Math.max(n, (int) (strength + 1e-4f) + 1);
        return Math.min(MAX_TIERS, n);
    }

    // ── client mirror ─────────────────────────────────────────────────

    /** Mirrored tier count; 0 until set. */
    private static volatile int clientTiers = 0;

    /**
     * The field is volatile, so a write here is seen by any thread calling clientTiers().
     */
    public static void setClient(int tiers) { clientTiers = tiers; }
    public static int clientTiers() { return clientTiers; }
}
