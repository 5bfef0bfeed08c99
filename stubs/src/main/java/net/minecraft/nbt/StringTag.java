// Stand-in of Minecraft 1.20.1 (not the game): a string NBT value.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    /** valueOf */
    public static StringTag m_129297_(String data) { return new StringTag(java.util.Objects.requireNonNull(data)); }

    public byte m_7060_() { return 8; }
    public Tag m_6426_() { return this; }
    public String m_7916_() { return data; }
    /**
     * Only double quotes are escaped here; the game's quoting also escapes backslashes and
     * switches to single quotes when the text holds a double quote first.
     */
    @Override public String toString() { return '"' + data.replace("\"", "\\\"") + '"'; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
}
