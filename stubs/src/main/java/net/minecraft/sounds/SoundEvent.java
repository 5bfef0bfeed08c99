// Stand-in of Minecraft 1.20.1 (not the game): a sound id (nothing is ever played).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game, a fixed-range event's range still grows with volumes above 1.
 */
public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range) {
        this.location = location;
        this.range = range;
    }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id, 16.0F); }
    /** createFixedRangeEvent */
    public static SoundEvent m_262856_(ResourceLocation id, float range) { return new SoundEvent(id, range); }
    /** getLocation */
    public ResourceLocation m_11660_() { return location; }
    /** getRange(volume) */
    public float m_215668_(float volume) { return volume > 1.0F ? 16.0F * volume : range; }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
