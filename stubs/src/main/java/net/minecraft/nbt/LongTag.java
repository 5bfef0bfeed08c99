// Stand-in of Minecraft 1.20.1 (not the game): a long NBT value.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    /** valueOf */
    public static LongTag valueOf(long data) { return new LongTag(data); }

    public byte m_7060_() { return 4; }
    public Number m_7740_() { return data; }
}
