package com.telrora.adapt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.player.Player;

/**
 * Persistent Analyze state, kept in the player's persistent data apart from
 * {@link AdaptationData}.
 *
 * <p>Layout: {@code telrora_analyze : { "<id>" : { tg:int-bitmask, dg:int, hp:float, dm:float,
 * px,py,pz:double, sn:int, cr/fd/bf:string lists, mh:float, nd:int, wd:int } }} — the tag bits are
 * {@link AnalyzeTag}'s; {@code sn} counts snapshots. Crack cooldowns live in
 * {@code telrora_crack_cd : { "<crack id>" : long }}.</p>
 */
public final class AnalyzeData {

    /** Default first draw milestone. */
    public static final int DRAW_STEP = 50;
    public static final int WARP_DRAW_START = 200;

    public static final int WARP_STEP = 100;
    private static final String ROOT = "telrora_analyze";
    private static final String COOLDOWN_ROOT = "telrora_crack_cd";
    private static final String K_TAGS = "tg";
    private static final String K_DODGE  = "dg";
    private static final String K_HP = "hp";
    private static final String K_DMG = "dm";
    private static final String K_X = "px", K_Y = "py", K_Z = "pz";
    private static final String K_SEEN = "sn";
    private static final String K_CRACKS = "cr";
    private static final String K_BUFFS = "bf";
    private static final String K_MAX_HP = "mh";   // float — recorded max health
    private static final String K_NEXT_DRAW = "nd";   // int — next draw milestone
    private static final String K_FIRED = "fd";   // cracks already fired against this enemy

    // ── warp gate tracking ──────────────────────
    private static final String K_WARP_DRAW  = "wd";   // int — next warp draw milestone
    /**
     * This flag is stored on the player's persistent data itself, outside ROOT, so clear() leaves
     * it set.
     */
    private static final String K_WARP_LEARNED = "telrora_warp_learned";

    private final CompoundTag root;
    private final CompoundTag cooldowns;

    private AnalyzeData(CompoundTag persistent) {
        // Both roots are created before they are fetched. That way root and cooldowns are the
        // attached compounds, and every write lands in player data.
        if (!persistent.m_128425_(ROOT, 10))
            persistent.m_128365_(ROOT, new CompoundTag());
        if (!persistent.m_128425_(COOLDOWN_ROOT, 10))
            persistent.m_128365_(COOLDOWN_ROOT, new CompoundTag());
        this.root = persistent.m_128469_(ROOT);
        this.cooldowns = persistent.m_128469_(COOLDOWN_ROOT);
    }

    /**
     * This builds a new wrapper per call. All state is in NBT, so wrappers over the same player
     * see each other's writes.
     */
    public static AnalyzeData of(Player player) { return new AnalyzeData(player.getPersistentData()); }

    /** The record for an id, created on first touch. */
    private CompoundTag record(String id) {
        // Getters that go through record(), such as dodge or hasTag, also create an empty record,
        // making hasRecord true and listing the id in ids().
        if (!root.m_128425_(id, 10)) root.m_128365_(id, new CompoundTag());
        return root.m_128469_(id);
    }

    public boolean hasRecord(String id) { return root.m_128425_(id, 10); }

    public void clearRecord(String id) { root.m_128473_(id); }

    // ── draw milestones ─────────

    /** Recorded max health for this id ({@code 0} if none). */
    public float maxHealth(String id) { return root.m_128469_(id).m_128457_(K_MAX_HP); }

    public void setMaxHealth(String id, float maxHealth) { record(id).m_128350_(K_MAX_HP, maxHealth); }

    /** The next draw milestone for this id; defaults to {@link #DRAW_STEP}. */
    public int nextDraw(String id) {
        // This reads through root, so an unknown id is not created. An absent value gives
        // DRAW_STEP, while a stored 0 is returned as 0.
        CompoundTag rec = root.m_128469_(id);
        return rec.m_128441_(K_NEXT_DRAW) ? rec.m_128451_(K_NEXT_DRAW) : DRAW_STEP;
    }

    public void setNextDraw(String id, int step) { record(id).m_128405_(K_NEXT_DRAW, step); }

    // ── warp gate tracking ──────────────────────────────

    /** Player-scoped, not per id. */
    public static boolean warpLearned(Player player) { return player.getPersistentData().m_128471_(K_WARP_LEARNED); }
    public static void learnWarp(Player player) { player.getPersistentData().m_128379_(K_WARP_LEARNED, true); }
    public static void forgetWarp(Player player) { player.getPersistentData().m_128473_(K_WARP_LEARNED); }

    /** The next warp draw milestone for this id; defaults to {@link #WARP_DRAW_START}. */
    public int warpDraw(String id) {
        // An absent value gives WARP_DRAW_START; the read creates no record.
        CompoundTag rec = root.m_128469_(id);
        return rec.m_128441_(K_WARP_DRAW) ? rec.m_128451_(K_WARP_DRAW) : WARP_DRAW_START;
    }

    public void setWarpDraw(String id, int step) { record(id).m_128405_(K_WARP_DRAW, step); }

    /**
     * This is root's live key set. Removing records while iterating it needs a copy, as clear()
     * makes.
     */
    public Set<String> ids() { return root.m_128431_(); }

    /** Whether the {@link AnalyzeTag}'s bit is set. */
    public boolean hasTag(String id, AnalyzeTag tag) { return (record(id).m_128451_(K_TAGS) & tag.mask()) != 0; }

    /** {@code true} if the bit was not already set. */
    public boolean addTag(String id, AnalyzeTag tag) {
        CompoundTag rec = record(id);
        int mask = rec.m_128451_(K_TAGS);
        // When the bit is already set, nothing is written.
        if ((mask & tag.mask()) != 0) return false;
        rec.m_128405_(K_TAGS, mask | tag.mask());
        return true;
    }

    /**
     * This counts the distinct tag bits set; mask 0b1011 gives 3.
     */
    public int tagCount(String id) { return Integer.bitCount(record(id).m_128451_(K_TAGS)); }

    public int dodge(String id) { return record(id).m_128451_(K_DODGE); }

    public void setDodge(String id, int percent) { record(id).m_128405_(K_DODGE, percent); }

    public float lastHp(String id) { return record(id).m_128457_(K_HP); }

    public float lastDamage(String id) { return record(id).m_128457_(K_DMG); }

    public boolean hasSnapshot(String id) { return record(id).m_128451_(K_SEEN) > 0; }

    public int seen(String id) { return record(id).m_128451_(K_SEEN); }

    public void snapshot(String id, float hp, float damage, double x, double y, double z) {
        CompoundTag rec = record(id);
        rec.m_128350_(K_HP, hp);
        rec.m_128350_(K_DMG, damage);
        rec.m_128347_(K_X, x);
        rec.m_128347_(K_Y, y);
        rec.m_128347_(K_Z, z);
        // Each snapshot adds one, so hasSnapshot turns true after the first call.
        rec.m_128405_(K_SEEN, rec.m_128451_(K_SEEN) + 1);
    }

    /**
     * An id never snapshotted returns 0, 0, 0.
     */
    public double[] lastPos(String id) {
        CompoundTag rec = record(id);
        return new double[]{ rec.m_128459_(K_X), rec.m_128459_(K_Y), rec.m_128459_(K_Z) };
    }

    /** Crack ids recorded for this enemy. */
    public List<String> cracks(String id) { return readList(root.m_128469_(id), K_CRACKS); }

    public void addCrack(String id, String crackId) { addToList(record(id), K_CRACKS, crackId); }

    /** Crack ids already fired against this enemy. */
    public List<String> fired(String id) { return readList(record(id), K_FIRED); }

    public void markFired(String id, String crackId) { addToList(record(id), K_FIRED, crackId); }

    /** Buff ids recorded for this enemy. */
    public List<String> buffs(String id) { return readList(root.m_128469_(id), K_BUFFS); }

    public void addBuff(String id, String buffId) { addToList(record(id), K_BUFFS, buffId); }

    private static List<String> readList(CompoundTag rec, String key) {
        // A missing list reads as empty. The returned list is a new copy, so changing it does not
        // touch the NBT.
        ListTag list = rec.m_128437_(key, 8);
        List<String> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    private static void addToList(CompoundTag rec, String key, String id) {
        // The id is appended without a duplicate check. The put attaches the list when it was
        // newly made.
        ListTag list = rec.m_128437_(key, 8);
        list.add(StringTag.m_129297_(id));
        rec.m_128365_(key, list);
    }

    /** When a crack id's cooldown ends (0 if none). */
    public long cooldownUntil(String crackId) { return cooldowns.m_128454_(crackId); }

    public void setCooldownUntil(String crackId, long gameTime) { cooldowns.m_128356_(crackId, gameTime); }

    /** Forgets every enemy record and cooldown. */
    public void clear() {
        // Key sets are copied before removal so the set being iterated is not changed. Emptying in
        // place keeps root and cooldowns attached; the warp flag is untouched.
        for (String key : Set.copyOf(root.m_128431_())) root.m_128473_(key);
        for (String key : Set.copyOf(cooldowns.m_128431_())) cooldowns.m_128473_(key);
    }
}
