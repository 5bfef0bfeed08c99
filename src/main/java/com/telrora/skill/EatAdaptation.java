/*
 * Turns a progress percentage into an eating duration, and into a tier-based duration and
 * amplifier for a random effect drawn from a fixed list. clientPercent holds the locally received
 * value between calls.
 */
package com.telrora.skill;

import java.util.List;
import java.util.Random;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/**
 * 进食适应：进度越高进食越快；另按进度档位给出随机增益的时长与等级。
 */
public final class EatAdaptation {

    private EatAdaptation() {}

    /** 基础进食 32 tick（1.6 秒）。 */
    public static final int BASE_TICKS = 32;
    public static final int FASTEST_TICKS = 11;

    private static final List<MobEffect> BUFFS = List.of(
            MobEffects.f_19596_, MobEffects.f_19598_, MobEffects.f_19600_, MobEffects.f_19603_,
            MobEffects.f_19605_, MobEffects.f_19606_, MobEffects.f_19607_, MobEffects.f_19608_,
            MobEffects.f_19611_, MobEffects.f_19616_, MobEffects.f_19617_, MobEffects.f_19618_,
            MobEffects.f_19621_, MobEffects.f_19593_, MobEffects.f_19592_, MobEffects.f_19591_,
            MobEffects.f_19595_);
    private static final Random RANDOM = new Random();

    /** 客户端本机的进度。 */
    private static int clientPercent = 0;

    public static void setClientPercent(int percent) {
        clientPercent = percent;
    }

    public static int clientPercent() {
        return clientPercent;
    }

    /**
     * 进食总 tick 数。低于 100 恒为 BASE_TICKS；之后每满 100 速度倍率加 0.5，最多 4 档，
     * 结果不低于 FASTEST_TICKS。
     */
    public static int eatTicks(int percent) {
        if (percent < 100) return BASE_TICKS;
        // percent 250 gives factor 2.0 and 16 ticks; from 400 up the factor stays 3.0, and
        // round(32 / 3) = 11.
        float factor = 1.0F + Math.min(4, percent / 100) * 0.5F; // 每满 100 加 0.5，最多 4 档
        return Math.max(FASTEST_TICKS, Math.round(BASE_TICKS / factor));
    }

    /** 增益时长：按档位 200/400/600 tick。 */
    public static int buffTicks(int percent) { return 200 + tier(percent) * 200; }
    public static int buffAmplifier(int percent) { return tier(percent); }
    /**
     * Integer division makes 200–399 tier 0, 400–599 tier 1 and 600 or more tier 2; values below
     * 200 give tier 0.
     */
    private static int tier(int percent) { return Math.max(0, Math.min(2, (percent - 200) / 200)); }

    public static MobEffect rollBuff() {
        // Draws with this class's own java.util.Random, not any entity's random source.
        return BUFFS.get(RANDOM.nextInt(BUFFS.size()));
    }

    public static int buffCount() {
        return BUFFS.size();
    }
}
