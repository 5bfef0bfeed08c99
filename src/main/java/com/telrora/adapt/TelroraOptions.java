/*
 * Stores per-player settings in a telrora_options compound inside the player's persistent NBT,
 * each behind a getter and setter that go through root. Getters fall back to a default when a key
 * is missing: cave mode 1, glitch level 2, land and block break on, abilities on, and body grow,
 * no-decay and shadow banish off. Cave mode and glitch level are clamped on both read and write,
 * and the domain radius setter clamps too. The domain unlock value is rolled on first read and
 * stored, so later reads return the same number.
 */
package com.telrora.adapt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * 玩家选项集中地：全部存放在玩家持久化 NBT 的 {@code telrora_options} 子标签下。
 *
 * <ul>
 *   <li>洞穴模式                  {@link #caveMode}</li>
 *   <li>故障效果强度              {@link #glitchLevel}</li>
 *   <li>身形随转动变大            {@link #bodyGrow}</li>
 *   <li>地形破坏                  {@link #landBreak}</li>
 *   <li>方块破坏                  {@link #blockBreak}</li>
 *   <li>拒绝终末                  {@link #noDecay}</li>
 *   <li>影子放逐                  {@link #shadowBanish}</li>
 *   <li>领域计数 / 解锁值 / 半径  {@link #domainCasts}</li>
 *   <li>逐技能开关                {@link #ability}</li>
 * </ul>
 */
public final class TelroraOptions {
    private TelroraOptions() {}

    private static final String ROOT = "telrora_options";

    /**
     * Every getter and setter goes through here, so even a pure read leaves an empty
     * telrora_options subtag in the player's persistent data the first time it runs.
     */
    private static CompoundTag root(Player p) {
        CompoundTag pd = p.getPersistentData();
        if (!pd.m_128441_(ROOT)) pd.m_128365_(ROOT, new CompoundTag());
        return pd.m_128469_(ROOT);
    }

    // ── 洞穴模式 ──────────────────────────────────────────────────────────
    /** 0 = 关，1 = 开（默认）。 */
    public static final int CAVE_OFF = 0;
    public static final int CAVE_DESTROY = 1;
    public static final int CAVE_MODE_COUNT = 2;

    private static final String CAVE_MODE = "cave_mode";

    /** 默认 1；读出的值夹在 0~1 之间。 */
    public static int caveMode(Player p) {
        CompoundTag r = root(p);
        int m = r.m_128441_(CAVE_MODE) ? r.m_128451_(CAVE_MODE) : CAVE_DESTROY;
        // A stored 5 reads as 1 and a stored -3 reads as 0, so callers only ever see CAVE_OFF or
        // CAVE_DESTROY.
        return Math.max(CAVE_OFF, Math.min(CAVE_DESTROY, m));
    }

    public static void setCaveMode(Player p, int mode) {
        root(p).m_128405_(CAVE_MODE, Math.max(CAVE_OFF, Math.min(CAVE_DESTROY, mode)));
    }

    /** 循环 0 → 1 → 0，返回切换后的模式。 */
    public static int nextCaveMode(Player p) {
        // From 1, (1 + 1) % 2 = 0; from 0 the result is 1. The new mode is written before it is
        // returned.
        int next = (caveMode(p) + 1) % CAVE_MODE_COUNT;
        setCaveMode(p, next);
        return next;
    }

    // ── 故障效果强度 ──────────────────────────────────────────────────────
    /**
     * 各档位对应的倍率：0 = 关；1 = 半效；2 = 默认（1.0×）；3、4 = 更强。
     */
    public static final float[] GLITCH_SCALES = {
            0.0F, 0.5F, 1.0F, 1.5F, 2.2F
    };
    public static final int GLITCH_LEVEL_COUNT = GLITCH_SCALES.length;
    /** 默认档位，对应 1.0× 倍率。 */
    public static final int GLITCH_STANDARD = 2;

    private static final String GLITCH_LEVEL = "glitch_level";

    public static int glitchLevel(Player p) {
        CompoundTag r = root(p);
        int l = r.m_128441_(GLITCH_LEVEL) ? r.m_128451_(GLITCH_LEVEL) : GLITCH_STANDARD;
        // The clamp to 0..GLITCH_LEVEL_COUNT - 1 is what lets glitchScale index GLITCH_SCALES
        // without a bounds check. A stored 7 reads as level 4.
        return Math.max(0, Math.min(GLITCH_LEVEL_COUNT - 1, l));
    }

    public static void setGlitchLevel(Player p, int level) {
        root(p).m_128405_(GLITCH_LEVEL, Math.max(0, Math.min(GLITCH_LEVEL_COUNT - 1, level)));
    }

    /** 当前档位对应的倍率。 */
    public static float glitchScale(Player p) {
        // Level 4 gives 2.2 and level 0 gives 0.0.
        return GLITCH_SCALES[glitchLevel(p)];
    }

    // ── 身形变大 ──────────────────────────────────────────────────────────
    /** 默认关。 */
    private static final String BODY_GROW = "body_grow";
    /** 计入体型的转动次数上限。 */
    public static final int BODY_GROW_MAX = 30;
    /** 每次转动 +1% 体型（满 30 次 = +30% 上限）。 */
    public static final float BODY_GROW_STEP = 0.01F;

    public static boolean bodyGrow(Player p) {
        CompoundTag r = root(p);
        // A missing key reads as false, so growth stays off until setBodyGrow stores true.
        return r.m_128441_(BODY_GROW) && r.m_128471_(BODY_GROW);
    }

    public static void setBodyGrow(Player p, boolean on) {
        root(p).m_128379_(BODY_GROW, on);
    }

    /** 按转动次数算体型倍率；次数 ≤ 0 时为 1.0。 */
    public static float bodyScaleFor(int spins) {
        if (spins <= 0) return 1.0F;
        // 10 spins give 1.0 + 10 × 0.01 = 1.10. 45 spins are capped at 30 and give 1.30.
        return 1.0F + Math.min(BODY_GROW_MAX, spins) * BODY_GROW_STEP;
    }

    // ── 碰方块 / 挖掘 ─────────────────────────────────────────────────────
    private static final String LAND_BREAK = "land_break";

    /** 默认开。 */
    public static boolean landBreak(Player p) {
        CompoundTag r = root(p);
        // The opposite default to bodyGrow: a missing key reads as true, and only a stored false
        // turns it off. blockBreak below follows the same rule.
        return !r.m_128441_(LAND_BREAK) || r.m_128471_(LAND_BREAK);
    }

    public static void setLandBreak(Player p, boolean on) {
        root(p).m_128379_(LAND_BREAK, on);
    }

    private static final String BLOCK_BREAK = "block_break";

    /** 默认开。 */
    public static boolean blockBreak(Player p) {
        CompoundTag r = root(p);
        return !r.m_128441_(BLOCK_BREAK) || r.m_128471_(BLOCK_BREAK);
    }

    public static void setBlockBreak(Player p, boolean on) {
        root(p).m_128379_(BLOCK_BREAK, on);
    }

    // ── 拒绝终末 ──────────────────────────────────────────────────────────
    /** 默认关。 */
    private static final String NO_DECAY = "no_decay";

    public static boolean noDecay(Player p) {
        CompoundTag r = root(p);
        return r.m_128441_(NO_DECAY) && r.m_128471_(NO_DECAY);
    }

    public static void setNoDecay(Player p, boolean on) {
        root(p).m_128379_(NO_DECAY, on);
    }

    // ── 领域 ──────────────────────────────────────────────────────────────
    /**
     * 领域释放次数达到玩家的「个人解锁值」后才算解锁（见 {@link #domainUnlocked}）。
     * 个人解锁值在 15~20 之间随机，半径在 8~32 之间。
     */
    private static final String DOMAIN_CASTS = "domain_casts";
    private static final String DOMAIN_UNLOCK_AT = "domain_unlock_at";
    private static final String DOMAIN_RADIUS = "domain_radius";
    private static final int DOMAIN_UNLOCK_AT_MIN = 15;
    private static final int DOMAIN_UNLOCK_AT_MAX = 20;
    private static final int DOMAIN_RADIUS_MIN = 8;
    private static final int DOMAIN_RADIUS_MAX = 32;

    public static int domainCasts(Player p) {
        return root(p).m_128451_(DOMAIN_CASTS);
    }

    public static void addDomainCast(Player p) {
        // Reads and rewrites with no cap. Unlike setDomainCasts, nothing here floors or limits the
        // result.
        root(p).m_128405_(DOMAIN_CASTS, domainCasts(p) + 1);
    }

    public static void setDomainCasts(Player p, int casts) {
        // Negative counts are stored as 0.
        root(p).m_128405_(DOMAIN_CASTS, Math.max(0, casts));
    }

    // ── 影子放逐 ──────────────────────────────────────────────────────────
    /** 默认关。 */
    private static final String SHADOW_BANISH = "shadow_banish";

    public static boolean shadowBanish(Player p) {
        CompoundTag r = root(p);
        return r.m_128441_(SHADOW_BANISH) && r.m_128471_(SHADOW_BANISH);
    }

    public static void setShadowBanish(Player p, boolean on) {
        root(p).m_128379_(SHADOW_BANISH, on);
    }

    /**
     * 该玩家的「个人解锁值」：存储值不在 [15, 20] 内时（包括首次查询），
     * 从该闭区间随机取一个并写回 NBT，之后一直读回同一个值。
     */
    public static int domainUnlockAt(Player p) {
        CompoundTag r = root(p);
        int v = r.m_128451_(DOMAIN_UNLOCK_AT);
        if (v < DOMAIN_UNLOCK_AT_MIN || v > DOMAIN_UNLOCK_AT_MAX) {
            // The bound is 20 - 15 + 1 = 6, so the offset is 0..5 and the value falls in 15..20
            // inclusive. The draw uses the player's random source and is written back, so it is
            // not rolled again.
            v = DOMAIN_UNLOCK_AT_MIN + p.m_217043_().m_188503_(DOMAIN_UNLOCK_AT_MAX - DOMAIN_UNLOCK_AT_MIN + 1);
            r.m_128405_(DOMAIN_UNLOCK_AT, v);
        }
        return v;
    }

    public static void setDomainUnlockAt(Player p, int at) {
        // Written without clamping. A value outside 15..20 is replaced by a fresh random one the
        // next time domainUnlockAt reads it.
        root(p).m_128405_(DOMAIN_UNLOCK_AT, at);
    }

    public static boolean domainUnlocked(Player p) {
        // The first call can write NBT through domainUnlockAt. With an unlock value of 17, 16
        // casts stay locked and 17 unlock.
        return domainCasts(p) >= domainUnlockAt(p);
    }

    /**
     * 领域半径：存储值在 8~32 之间时照用，否则默认 20。
     */
    public static int domainRadius(Player p) {
        int v = root(p).m_128451_(DOMAIN_RADIUS);
        // The setter always stores a value within 8..32, so 20 comes back only when the tag holds
        // something the setter would not write. A stored 50 reads as 20, not 32.
        if (v < DOMAIN_RADIUS_MIN || v > DOMAIN_RADIUS_MAX) return 20;
        return v;
    }

    public static void setDomainRadius(Player p, int radius) {
        // Out-of-range requests are clamped, not rejected: 50 becomes 32 and 3 becomes 8.
        root(p).m_128405_(DOMAIN_RADIUS, Math.max(DOMAIN_RADIUS_MIN, Math.min(DOMAIN_RADIUS_MAX, radius)));
    }

    public static int domainRadiusMin() {
        return DOMAIN_RADIUS_MIN;
    }

    public static int domainRadiusMax() {
        return DOMAIN_RADIUS_MAX;
    }

    /**
     * 逐技能开关：未设置过的技能默认开。
     */
    public static boolean ability(Player p, String name) {
        CompoundTag r = root(p);
        String k = "ability_" + name;
        // Each ability is its own boolean key, ability_ plus the id, for example ability_teleport.
        // Any name is accepted here, whether or not it is in the list.
        return !r.m_128441_(k) || r.m_128471_(k);
    }

    public static void setAbility(Player p, String name, boolean on) {
        root(p).m_128379_("ability_" + name, on);
    }

    public static void toggleAbility(Player p, String name) {
        // Uses the default-on rule, so the first toggle of an unset ability stores false.
        setAbility(p, name, !ability(p, name));
    }

    /** 可开关的技能表，每项 {id, 名称}。 */
    public static final String[][] ABILITY_LIST = {
            {"teleport", "teleport"},
            {"space_cut", "space_cut"},
            {"water_jet", "water_jet"},
            {"fire_arrow", "fire_arrow"},
            {"shrine", "shrine"},
            {"time_slow", "time_slow"},
            {"shadow_dive", "shadow_dive"},
    };

    /**
     * These match the ids in ABILITY_LIST and, through ability, name the stored keys.
     */
    public static final String ABILITY_TELEPORT = "teleport";
    public static final String ABILITY_SPACE_CUT = "space_cut";
    public static final String ABILITY_WATER_JET = "water_jet";
    public static final String ABILITY_FIRE_ARROW = "fire_arrow";
    public static final String ABILITY_SHRINE = "shrine";
    public static final String ABILITY_TIME_SLOW = "time_slow";
    public static final String ABILITY_SHADOW_DIVE = "shadow_dive";

    /** 影潜技能是否开启。 */
    public static boolean shadowDive(Player p) {
        return ability(p, ABILITY_SHADOW_DIVE);
    }
}
