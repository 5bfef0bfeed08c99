// Stand-in of Minecraft 1.20.1 (not the game): a int NBT value.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /** valueOf */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    public byte m_7060_() { return 3; }
    public Number m_7740_() { return data; }
}
