/*
 * Keeps a stacking bleed on living entities. cut adds one stack, capped at five, stores the count
 * and the hitter's UUID in a nested tag of the target's persistent data, and re-applies the
 * bleeding effect. tick acts only while that effect is present: it draws particles, renews the
 * effect every 40 ticks and deals stack-scaled damage every 60 ticks, credited to the recorded
 * player when that player is online. clear removes the tag and the effect together.
 */
package com.telrora.skill;

import com.telrora.registry.ModDamageTypes;
import com.telrora.registry.ModEffects;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * 无限流血:每次命中给目标叠 1 层流血(上限 {@link #MAX_LEVEL} 层)。
 *
 * 实现:层数与最后一次命中者存在目标自身的 PersistentData 中,
 * 另挂一个状态效果表示流血,强度随层数上升;
 * 每 {@link #INTERVAL_TICKS} tick 按层数造成一次伤害。
 */
public final class EternalBleeding {

    private EternalBleeding() {}

    /**
     * Name of the nested tag holding LEVEL and SOURCE; removing this one key, as clear does, drops
     * both at once.
     */
    private static final String ROOT = "telrora_bleed";
    private static final String LEVEL = "level";
    private static final String SOURCE = "source"; // 记录最后一次命中者，作为伤害来源

    /** 最大层数,到顶后不再叠加。 */
    private static final int MAX_LEVEL = 5;

    // ---- 伤害参数 ----
    /** 吞血间隔 tick。 */
    private static final int INTERVAL_TICKS = 60; // 3 秒
    /** 每次伤害 = DAMAGE_PER_LEVEL × 层数^DAMAGE_EXPONENT。 */
    private static final float DAMAGE_PER_LEVEL = 2.0F;
    private static final double DAMAGE_EXPONENT = 1.3;

    /** 状态效果持续 tick,命中时及每 40 tick 刷新。 */
    private static final int EFFECT_TICKS = 20 * 8;

    // ================= 命中叠层 =================

    /**
     * 攻击命中时调用:给目标叠 1 层流血并记录攻击者。
     */
    public static void cut(LivingEntity attacker, LivingEntity victim) {
        if (victim == attacker || !victim.m_6084_()) return;

        // A missing tag reads as 0, so the first hit gives level 1; at level 5 another hit stays
        // at 5 but still renews the effect duration and replaces the recorded attacker.
        int newLevel = Math.min(MAX_LEVEL, level(victim) + 1);
        store(victim, newLevel, attacker.m_20148_());
        refresh(victim, newLevel);
    }

    /** 目标是否正挂着无限流血。 */
    public static boolean hasWound(LivingEntity victim) {
        return level(victim) > 0;
    }

    /** 当前层数 = 持续伤害档次。 */
    private static int level(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        return data.m_128441_(ROOT) ? data.m_128469_(ROOT).m_128451_(LEVEL) : 0;
    }

    private static void store(LivingEntity victim, int level, UUID source) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(LEVEL, level);
        // A UUID is kept rather than the entity so sourceOf can look the attacker up later among
        // the server's online players.
        tag.m_128362_(SOURCE, source);
        victim.getPersistentData().m_128365_(ROOT, tag);
    }

    /**
     * 刷新状态效果,强度 = 层数 - 1。
     */
    private static void refresh(LivingEntity victim, int level) {
        // The amplifier is level minus one: level 1 gives 0 and level 5 gives 4; the 160-tick
        // duration outlasts the 40-tick refresh in tick.
        victim.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(), EFFECT_TICKS,
                Math.max(0, level - 1), false, true, true));
    }

    // ================= 周期吞血 =================

    /** 每 tick 调用——在目标身上驻留时吞血。 */
    public static void tick(LivingEntity victim) {
        if (victim.m_9236_().f_46443_) return;
        // Stacks in the tag do nothing without the effect, so damage stops once the effect is gone
        // even if the data remains.
        if (!victim.m_21023_(ModEffects.BLEEDING.get())) return;

        int level = level(victim);
        if (level <= 0) {
            // 状态还在但数据丢了——清干净
            victim.m_21195_(ModEffects.BLEEDING.get());
            return;
        }

        // 流血粒子
        if (victim.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123801_,
                    victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(),
                    level, // 粒子数量随层数
                    victim.m_20205_() * 0.35, 0.15, victim.m_20205_() * 0.35, 0.0);
        }

        // 每 2 秒刷新一次状态效果，保证持续
        if (victim.f_19797_ % 40 == 0) {
            refresh(victim, level);
        }

        // 每 INTERVAL_TICKS 吞一次血
        if (victim.f_19797_ % INTERVAL_TICKS == 0) {
            // Example: level 1 deals 2.0, level 2 about 4.9 (2 × 2^1.3), level 5 about 16.2 (2 ×
            // 5^1.3 ≈ 2 × 8.10).
            float damage = (float) (DAMAGE_PER_LEVEL * Math.pow(level, DAMAGE_EXPONENT));
            if (damage <= 0) return;
            // Clearing the invulnerability counter first lets this damage land even right after
            // another hit.
            victim.f_19802_ = 0;
            victim.m_6469_(sourceOf(victim), damage);
        }
    }

    /** 用最后一次命中者作为伤害来源，找不到在线玩家则退回原版伤害源。 */
    private static DamageSource sourceOf(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        // Needs both a stored UUID and a server; a UUID that matches no connected player, such as
        // a mob attacker or a player who logged off, falls through to the fallback source.
        if (data.m_128441_(ROOT) && data.m_128469_(ROOT).m_128403_(SOURCE)
                && victim.m_9236_() instanceof ServerLevel sl && sl.m_7654_() != null) {
            ServerPlayer p = sl.m_7654_().m_6846_().m_11259_(
                    data.m_128469_(ROOT).m_128342_(SOURCE));
            if (p != null) return ModDamageTypes.bleed(p);
        }
        return victim.m_269291_().m_269425_();
    }

    // ================= 移除/查询 =================

    /** 移除流血状态与层数。 */
    public static void clear(LivingEntity victim) {
        victim.getPersistentData().m_128473_(ROOT);
        victim.m_21195_(ModEffects.BLEEDING.get());
    }

    /** 目标上次被叠层命中时的攻击者 UUID（无则 null）。 */
    public static UUID source(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        return data.m_128441_(ROOT) && data.m_128469_(ROOT).m_128403_(SOURCE)
                ? data.m_128469_(ROOT).m_128342_(SOURCE) : null;
    }
}
