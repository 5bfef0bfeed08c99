// Stand-in of Minecraft 1.20.1 (not the game): a double NBT value.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    /** valueOf */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    public byte m_7060_() { return 6; }
    public Number m_7740_() { return data; }
}
