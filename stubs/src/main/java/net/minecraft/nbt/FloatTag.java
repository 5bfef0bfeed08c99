// Stand-in of Minecraft 1.20.1 (not the game): a float NBT value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    /** valueOf */
    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    public byte m_7060_() { return 5; }
    public Number m_7740_() { return data; }
}
