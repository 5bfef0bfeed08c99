// Stand-in of Minecraft 1.20.1 (not the game): a short NBT value.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) { this.data = data; }

    /** valueOf */
    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    public byte m_7060_() { return 2; }
    public Number m_7740_() { return data; }
}
