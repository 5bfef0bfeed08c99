// Stand-in of Minecraft 1.20.1 (not the game): an int[] NBT value.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Text here is Arrays.toString output; Minecraft writes SNBT like [I;1,2].
 */
public class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    /** getAsIntArray */
    public int[] m_128648_() { return data; }
    public byte m_7060_() { return 11; }
    public Tag m_6426_() { return new IntArrayTag(data.clone()); }
    public String m_7916_() { return Arrays.toString(data); }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
