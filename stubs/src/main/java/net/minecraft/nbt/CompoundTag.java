// Stand-in of Minecraft 1.20.1 (not the game): an NBT compound, a real map of named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keys keep insertion order here, while Minecraft's compound uses a hash map, so key iteration,
 * copies and the text form can come out in a different order; the text form here also never quotes
 * keys and writes each value's own toString.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() { this.tags = new LinkedHashMap<>(); }

    /** put: returns the previous tag */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }
    public void m_128344_(String k, byte v) { tags.put(k, ByteTag.valueOf(v)); }
    public void m_128376_(String k, short v) { tags.put(k, ShortTag.valueOf(v)); }
    public void m_128405_(String k, int v) { tags.put(k, IntTag.valueOf(v)); }
    public void m_128356_(String k, long v) { tags.put(k, LongTag.valueOf(v)); }
    public void m_128350_(String k, float v) { tags.put(k, FloatTag.valueOf(v)); }
    public void m_128347_(String k, double v) { tags.put(k, DoubleTag.valueOf(v)); }
    public void m_128359_(String k, String v) { tags.put(k, StringTag.m_129297_(v)); }
    public void m_128379_(String k, boolean v) { tags.put(k, ByteTag.valueOf((byte) (v ? 1 : 0))); }
    public void m_128385_(String k, int[] v) { tags.put(k, new IntArrayTag(v)); }
    /** putUUID: stored as 4 ints like the game */
    public void m_128362_(String k, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        m_128385_(k, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }
    /** getTagType: 0 when absent */
    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.m_7060_();
    }
    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains(key, type); 99 = any number */
    public boolean m_128425_(String key, int type) {
        int t = m_128435_(key);
        if (t == type) return true;
        return type == 99 && t >= 1 && t <= 6;
    }

    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : null; }
    public byte m_128445_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7063_(); }
    public short m_128448_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7053_(); }
    public int m_128451_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7047_(); }
    public long m_128454_(String k) { NumericTag n = num(k); return n == null ? 0L : n.m_7046_(); }
    public float m_128457_(String k) { NumericTag n = num(k); return n == null ? 0F : n.m_7057_(); }
    public double m_128459_(String k) { NumericTag n = num(k); return n == null ? 0D : n.m_7061_(); }
    public boolean m_128471_(String k) { return m_128445_(k) != 0; }
    public String m_128461_(String k) {
        Tag t = tags.get(k);
        return t instanceof StringTag ? t.m_7916_() : "";
    }
    public int[] m_128465_(String k) {
        return tags.get(k) instanceof IntArrayTag t ? t.m_128648_() : new int[0];
    }
    /** hasUUID */
    public boolean m_128403_(String k) { return tags.get(k) instanceof IntArrayTag t && t.m_128648_().length == 4; }
    /** getUUID */
    public UUID m_128342_(String k) {
        int[] a = m_128465_(k);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }
    /** getCompound: an empty (unattached) compound when absent */
    public CompoundTag m_128469_(String k) {
        return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag();
    }
    /** getList(key, elementType): an empty list when absent or of another element type */
    public ListTag m_128437_(String k, int type) {
        if (tags.get(k) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    /** remove */
    public void m_128473_(String k) { tags.remove(k); }
    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }
    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }
    /** size */
    public int m_128440_() { return tags.size(); }

    /** merge: deep for nested compounds */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag oc && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(oc);
            else tags.put(e.getKey(), e.getValue().m_6426_());
        }
        return this;
    }

    public byte m_7060_() { return 10; }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) copy.tags.put(e.getKey(), e.getValue().m_6426_());
        return copy;
    }

    public String m_7916_() { return toString(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(e.getKey()).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
