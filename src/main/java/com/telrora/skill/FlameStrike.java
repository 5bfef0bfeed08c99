/*
 * Adds fire to a player's hits based on a flame progress value read from the defense track. Below
 * 1.0 nothing happens; from 1.0 the target is set on fire for 4 seconds; from 2.0 for 8 seconds,
 * plus spell damage equal to 30% of the player's attack attribute. Progress is the largest of
 * three fire-related damage keys, and FireArrow reuses this reading for its unlock and power
 * checks.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.registry.ModDamageTypes;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * 炽火。
 *
 * 火焰进度 ≥ 1.0 时,命中生物即将其点燃 4 秒;
 * 火焰进度 ≥ 2.0 时,改为点燃 8 秒,并追加玩家攻击力 30% 的灼热伤害。
 * 命中时在目标身上爆起火焰粒子。
 */
public final class FlameStrike {

    private FlameStrike() {}

    /** 火焰进度需要达到的阈值。 */
    private static final float NEED = 1.0F;
    /** 炽火增强阈值。 */
    private static final float TIER_2 = 2.0F;

    /** 炽火灼烧秒数。 */
    private static final int FIRE_SECONDS = 4;
    private static final int FIRE_SECONDS_T2 = 8;
    /** 灼热伤害 = 玩家攻击力 × 这个系数（增强后生效）。 */
    private static final float BURN_SCALE = 0.3F;

    /** 命中一次目标时调用。 */
    public static void onHit(Player player, LivingEntity victim, AdaptationData data) {
        if (victim.m_21224_()) return;
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;

        float progress = flameProgress(data);
        if (progress < NEED) return;

        // Tier 2 replaces the tier 1 burn time rather than adding to it, so a tier 2 hit burns 8
        // seconds, not 12.
        boolean t2 = progress >= TIER_2;
        // 把目标点燃。
        victim.m_20254_(t2 ? FIRE_SECONDS_T2 : FIRE_SECONDS);

        if (t2) {
            // 灼热伤害 = 玩家攻击力 × 30%。
            float atk = (float) player.m_21133_(Attributes.f_22281_);
            // Example: attack 10 gives 3.0 extra damage; a zero or negative attribute clamps to 0
            // and the damage step is skipped.
            float dmg = Math.max(0F, atk) * BURN_SCALE;
            if (dmg > 0F) {
                victim.f_19802_ = 0; // 清除无敌帧
                victim.m_6469_(ModDamageTypes.spell(player), dmg);
            }
        }

        // 目标受击点的火焰粒子。
        double x = victim.m_20185_(), y = victim.m_20186_() + victim.m_20206_() * 0.5;
        double z = victim.m_20189_();
        double spread = victim.m_20205_() * 0.5;
        sl.m_8767_(ParticleTypes.f_123744_, x, y, z,
                7, spread, victim.m_20206_() * 0.4, spread, 0.02);
        sl.m_8767_(ParticleTypes.f_175834_, x, y - victim.m_20206_() * 0.2, z,
                4, spread, victim.m_20206_() * 0.4 * 0.4, spread, 0.01);
        sl.m_5594_(null, victim.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS,
                0.4F, t2 ? 1.4F : 1.6F);
    }

    // ================= HUD / 工具 =================

    /** 取火焰进度值（火/岩浆/着火 取最大）。 */
    public static float flameProgress(AdaptationData data) {
        // The maximum of the three, so raising any one track is enough: on_fire 0.4, in_fire 1.2
        // and lava 0.9 give 1.2, which unlocks tier 1.
        return Math.max(data.get(Track.DEFENSE, "damage:minecraft:on_fire"),
                Math.max(data.get(Track.DEFENSE, "damage:minecraft:in_fire"),
                        data.get(Track.DEFENSE, "damage:minecraft:lava")));
    }

    /** HUD 条用的百分比(火/岩浆/着火取最大)。 */
    public static int flamePercent(Player player) {
        return AdaptationManager.percent(flameProgress(AdaptationManager.data(player)));
    }
}
