package com.telrora.adapt;

/**
 * The three adaptation tracks. The ordinal crosses the wire (HUD and panel read 0 defense, 1 attack,
 * 2 daily), so the order must not change.
 */
public enum Track {
    DEFENSE("defense"),
    ATTACK("attack"),
    DAILY("daily");

    /**
     * Name of the track's sub-compound in AdaptationData. It must differ from the flag compounds
     * beside it (md, hu, bl, an, ac, no); saved progress is keyed by it.
     */
    private final String id;

    Track(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Daily keys track activity rather than damage, so they have no hold phase. */
    public boolean isDaily() {
        return this == DAILY;
    }
}
