/*
 * Decides whether a charged attack released at a given progress lands a black flash, keeping each
 * player's window width, no-decay deadline and last-flash time in static maps keyed by UUID. check
 * picks a progress value and compares it with a window around CENTER whose width comes from
 * zoneWidth. On a hit it resets the stored width and calls trigger; on a miss it widens the stored
 * width. trigger records the times, raises adaptation values, heals the player and plays effects,
 * noDecay reads the stored deadline, and onLogout removes the player's entries from all three
 * maps.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * 黑閃 —— 蓄力攻击的 QTE 附加判定：放手时的进度落在以 {@link #CENTER} 为中心的窗口内即触发。
 *
 * <p>黑閃成功后收益：
 * <ul>
 *   <li>每项已有适应值加 {@link #BONUS}（封顶 10）</li>
 *   <li>后续 {@link #NO_DECAY_TICKS} tick 内 {@link #noDecay(Player)} 返回 {@code true}</li>
 *   <li>短暂时停 + 恢复生命值</li>
 * </ul>
 *
 * <p>未命中时窗口按 {@link #STEP} 逐步扩大，直至 {@link #MAX_WIDTH}；命中后重置为 {@link #MIN_WIDTH}。
 */
public final class BlackFlash {

    private BlackFlash() {}

    // 窗口中心点
    public static final float CENTER = 0.65F;
    // 初始窗口
    public static final float MIN_WIDTH = 0.05F;
    // 未命中时窗口扩大
    public static final float STEP = 0.015F;
    // 最大窗口
    public static final float MAX_WIDTH = 0.35F;

    /**
     * Minimum window expressed in charge ticks; zoneWidth divides it by the ability's full charge
     * time.
     */
    private static final int MIN_TICKS = 2;
    /** 客户端上报与服务端记录的进度允许的最大误差。 */
    private static final float SLACK = 0.3F;
    /** 进度低于此值直接判定为未命中。 */
    private static final float TOO_SHORT = 0.1F;

    /** 黑閃后适应值衰减豁免的 tick 数 */
    public static final int NO_DECAY_TICKS = 200;
    /** 黑閃成功后每项已有适应值的加成 */
    public static final float BONUS = 0.5F;
    /** 黑閃后时停的 tick 数 */
    private static final int TIME_SLOW_TICKS = 20;
    /** 黑閃后恢复生命值占最大生命值的比例 */
    private static final float HEAL_RATIO = 0.25F;

    /** 每名玩家当前的黑閃窗口大小 */
    private static final Map<UUID, Float> WIDTH = new ConcurrentHashMap<>();
    /** 无衰减状态的截止时间 */
    private static final Map<UUID, Long> NO_DECAY_UNTIL = new ConcurrentHashMap<>();
    /** 上次黑閃触发的时间 */
    private static final Map<UUID, Long> LAST_FLASH = new ConcurrentHashMap<>();
    /** 两次黑閃之间的最短间隔 tick 数 */
    private static final int RE_ARM_TICKS = 200;

    /** 该玩家当前的黑閃窗口大小。 */
    public static float width(Player player) {
        // A player with no stored width, including after onLogout, starts at MIN_WIDTH.
        return WIDTH.getOrDefault(player.m_20148_(), MIN_WIDTH);
    }

    /**
     * 实际生效的黑閃窗口大小 —— {@link #width(Player)} 与该技能两 tick 蓄力进度的较大值，
     * 封顶 {@link #MAX_WIDTH}。
     *
     * @param abilityId 被判定的技能
     */
    public static float zoneWidth(Player player, String abilityId) {
        // 下限为约两 tick 的蓄力前进量，避免窗口小于单次前进的粒度而几乎无法命中。
        float w = width(player);
        int full = MeleeCombo.chargeTicks(abilityId);
        if (full > 0) {
            // Example: an ability with 20 charge ticks gives 2/20 = 0.1, which replaces a stored
            // 0.05. At 50 ticks the floor is 0.04, so the stored width wins. When chargeTicks is 0
            // or less, no floor is applied.
            w = Math.max(w, MIN_TICKS / (float) full);
        }
        return Math.min(MAX_WIDTH, w);
    }

    public static boolean noDecay(Player player) {
        Long until = NO_DECAY_UNTIL.get(player.m_20148_());
        // True only while game time is strictly below the stored deadline; a player with no entry
        // never has the exemption.
        return until != null && player.m_9236_().m_46467_() < until;
    }

    public static void onLogout(Player player) {
        UUID id = player.m_20148_();
        WIDTH.remove(id);
        NO_DECAY_UNTIL.remove(id);
        LAST_FLASH.remove(id);
    }

    /** 判定一次攻击是否踩中了黑閃窗口。 */
    public static boolean check(Player player, float raw, float server, String abilityId) {
        float progress = raw;
        // The client value is used unless it is NaN or negative (the negated comparison catches
        // both) or exceeds the server value by more than SLACK. For example, server 0.5 with raw
        // 0.85 falls back to 0.5, while raw 0.75 is kept.
        if (!(progress >= 0.0F) || progress > server + SLACK) {
            progress = server;
        }
        // Too-short releases return before any width change, so they neither widen nor reset the
        // window.
        if (progress < TOO_SHORT) {
            return false;
        }
        float w = zoneWidth(player, abilityId);
        // The window is centred on CENTER; at the minimum width of 0.05 it spans 0.625 to 0.675.
        boolean hit = Math.abs(progress - CENTER) <= w * 0.5F;
        if (hit) {
            Long last = LAST_FLASH.get(player.m_20148_());
            // A hit within RE_ARM_TICKS of the previous flash returns false and leaves the stored
            // width unchanged.
            if (last != null && player.m_9236_().m_46467_() - last < RE_ARM_TICKS) {
                return false;
            }
            WIDTH.put(player.m_20148_(), MIN_WIDTH); // 命中后重置窗口大小为最小值
            trigger(player);
            return true;
        }
        // 未命中：向 MAX 方向缓扩大
        WIDTH.put(player.m_20148_(), Math.min(MAX_WIDTH, width(player) + STEP));
        return false;
    }

    private static void trigger(Player player) {
        // Nothing is recorded or granted outside a server level.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        LAST_FLASH.put(player.m_20148_(), now);
        // The no-decay deadline and the re-arm check both count from this same game time, and each
        // spans 200 ticks.
        NO_DECAY_UNTIL.put(player.m_20148_(), now + NO_DECAY_TICKS);
        pushAll(player);
        if (player instanceof ServerPlayer server) {
            TimeSlow.flashPulse(server, TIME_SLOW_TICKS);
        }
        // Heals a quarter of maximum health, for example 5 of 20.
        player.m_5634_(player.m_21233_() * HEAL_RATIO);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0F, 1.6F);
        Vec3 at = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
        level.m_8767_(ParticleTypes.f_123765_, at.f_82479_, at.f_82480_, at.f_82481_,
                28, 0.6, 0.8, 0.6, 0.18);
        level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_,
                16, 0.5, 0.7, 0.5, 0.05);
    }

    private static void pushAll(Player player) {
        AdaptationData data = AdaptationManager.data(player);
        for (Track track : Track.values()) {
            // Keys are copied into a new list first, so the data.set calls below never run while
            // iterating the collection that keys returned.
            List<String> keys = new ArrayList<>(data.keys(track));
            for (String key : keys) {
                float value = data.get(track, key);
                // Only values above zero are raised, and the result is capped at 10, so a value of
                // 9.8 becomes 10.
                if (value <= 0) {
                    continue;
                }
                data.set(track, key, Math.min(10.0F, value + BONUS));
            }
        }
    }
}
