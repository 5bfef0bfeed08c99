// Stand-in of Minecraft 1.20.1 (not the game): a byte NBT value.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /** valueOf */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    public byte m_7060_() { return 1; }
    public Number m_7740_() { return data; }
}
