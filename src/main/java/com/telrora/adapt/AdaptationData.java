package com.telrora.adapt;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * One player's adaptation state, stored under the player persistent-data root {@value #ROOT}.
 *
 * <p>Every key on a {@linkplain Track track} has a {@linkplain #get(Track, String) strength};
 * a strength of 1 or more counts as completed.</p>
 *
 * <p>Layout:</p>
 * <pre>{
 *   telrora_adapt : {
 *     "&lt;track id&gt;" : { "&lt;key&gt;" : strength },
 *     md : { "&lt;track|key&gt;" : mode },
 *     hu : { "&lt;track|key&gt;" : holdUntil },
 *     bl : { "&lt;track|key&gt;" : boost },
 *     an : { "&lt;track|key&gt;" : announced percent },
 *     ac : { "&lt;track|key&gt;" : activeAt },
 *     no : { "&lt;track|key&gt;" : notice sent }
 *   }
 * }</pre>
 *
 * <p>The per-key flags sit in flat compounds keyed by {@code "track|key"}; values at or below
 * zero (or {@code false}) are removed instead of stored.</p>
 */
public final class AdaptationData {

    /**
     * Everything lives under this one compound, so clear() can drop all adaptation state with a
     * single remove.
     */
    private static final String ROOT = "telrora_adapt";
    private static final String K_ANNOUNCED = "an";   // int — highest percent already announced
    private static final String K_MODE = "md";      // byte — the key's current mode
    private static final String K_HOLD = "hu";      // long — hold-until time
    private static final String K_NOTICE = "no";      // bool — notice already sent
    private static final String K_BOOST = "bl";      // float — boost value
    private static final String K_ACTIVE = "ac";      // long — active-at time

    // ── mode constants ─────────────────────────────────────────────────────
    public static final int IDLE  = 0;   // no live mode
    public static final int GROW  = 1;
    public static final int HOLD  = 2;
    public static final int DECAY = 3;

    private final CompoundTag playerData;
    private CompoundTag self;

    public AdaptationData(CompoundTag playerData) {
        this.playerData = playerData;
        // An existing compound under ROOT is reused, otherwise one is started empty. Putting it
        // back attaches a fresh one, so writes through self land in playerData.
        this.self = playerData.m_128425_(ROOT, 10)
                ? playerData.m_128469_(ROOT) : new CompoundTag();
        playerData.m_128365_(ROOT, this.self);
    }

    // ── strength ───────────────────────────────────────────────────────────

    /** This key's strength on {@code track}, 0 if untouched. */
    public float get(Track track, String key) {
        // A missing track reads as an empty, unattached compound, so reading never creates
        // entries.
        CompoundTag t = self.m_128469_(track.id());
        return t.m_128441_(key) ? t.m_128457_(key) : 0f;
    }

    /** Sets a key's strength outright, pruning it from NBT once it's back to 0. */
    public void set(Track track, String key, float value) {
        // The put below attaches a newly made track compound. Values at or below 0, negatives
        // included, are removed, so stored strengths are always above 0.
        CompoundTag t = self.m_128425_(track.id(), 10)
                ? self.m_128469_(track.id()) : new CompoundTag();
        if (value <= 0f) t.m_128473_(key); else t.m_128350_(key, value);
        self.m_128365_(track.id(), t);
    }

    /** Keys on {@code track}, including entries that are still partial. */
    public Set<String> keys(Track track) { return new HashSet<>(self.m_128469_(track.id()).m_128431_()); }

    /** Count on {@code track} at full strength. */
    public int completedCount(Track track) {
        int n = 0;
        // This iterates a copy, so callers may change strengths while walking the keys. Example:
        // strengths 1.0, 0.6 and 2.0 give 2.
        for (String key : keys(track)) if (get(track, key) >= 1f) n++;
        return n;
    }

    // ── per-key flags — flat compounds ──────

    private CompoundTag flat(String tagName) { return self.m_128469_(tagName); }

    /**
     * A null value removes the entry. Only Byte, Float, Long, Integer and Boolean are written; any
     * other value leaves the entry as it was.
     */
    private void put(String tagName, Track track, String key, Object value) {
        CompoundTag f = self.m_128425_(tagName, 10)
                ? self.m_128469_(tagName) : new CompoundTag();
        String t = tag(track, key);
        if (value == null) f.m_128473_(t);
        else if (value instanceof Byte b) f.m_128344_(t, b);
        else if (value instanceof Float v) f.m_128350_(t, v);
        else if (value instanceof Long l) f.m_128356_(t, l);
        else if (value instanceof Integer i) f.m_128405_(t, i);
        else if (value instanceof Boolean b2) f.m_128379_(t, b2);
        // This put is needed when the flat compound was just created, or it would stay detached.
        self.m_128365_(tagName, f);
    }

    private static String tag(Track track, String key) { return track.id() + "|" + key; }

    /** Drops one key's strength and all its flags. */
    public void removeKey(Track track, String key) {
        set(track, key, 0f);
        // Each setter treats 0 or false as absent, so these calls delete the flag entries rather
        // than storing zeros.
        setMode(track, key, IDLE);
        setHoldUntil(track, key, 0);
        setBoost(track, key, 0f);
        setAnnounced(track, key, 0);
        setNoticeSent(track, key, false);
        setActiveAt(track, key, 0);
    }

    public int mode(Track track, String key) { return flat(K_MODE).m_128445_(tag(track, key)); }
    public void setMode(Track track, String key, int mode) {
        // The mode is stored as a byte, so it must fit in one. IDLE and below are removed, and an
        // absent entry reads back as 0, which is IDLE.
        put(K_MODE, track, key, mode <= IDLE ? null : (byte) mode);
    }

    public long holdUntil(Track track, String key) { return flat(K_HOLD).m_128454_(tag(track, key)); }
    public void setHoldUntil(Track track, String key, long gameTime) {
        put(K_HOLD, track, key, gameTime <= 0 ? null : gameTime);
    }

    public float boost(Track track, String key) { return flat(K_BOOST).m_128457_(tag(track, key)); }
    public void setBoost(Track track, String key, float rate) {
        put(K_BOOST, track, key, rate <= 0f ? null : rate);
    }

    /** Highest percent already announced (0 = none). */
    public int announced(Track track, String key) { return flat(K_ANNOUNCED).m_128451_(tag(track, key)); }
    public void setAnnounced(Track track, String key, int percent) {
        put(K_ANNOUNCED, track, key, percent <= 0 ? null : percent);
    }

    public long activeAt(Track track, String key) { return flat(K_ACTIVE).m_128454_(tag(track, key)); }
    public void setActiveAt(Track track, String key, long time) {
        put(K_ACTIVE, track, key, time <= 0 ? null : time);
    }

    /** Whether this key's notice has already been sent. */
    public boolean noticeSent(Track track, String key) {
        return flat(K_NOTICE).m_128471_(tag(track, key));
    }

    public void setNoticeSent(Track track, String key, boolean sent) {
        // False removes the entry; an absent entry reads back as false.
        put(K_NOTICE, track, key, sent ? Boolean.TRUE : null);
    }

    public void clear() {
        // The root is dropped and replaced, and self repointed. The old compound is no longer
        // attached, so writes to it would be lost.
        this.playerData.m_128473_(ROOT);
        this.self = new CompoundTag();
        this.playerData.m_128365_(ROOT, this.self);
    }
}
