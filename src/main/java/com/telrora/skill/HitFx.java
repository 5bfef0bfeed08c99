/*
 * Plays hit particles and a sound scaled by a percentage: below 100 nothing plays, and a target
 * that is already dead needs at least 200. The percentage becomes a tier from 1 to 10, and the
 * blade's skin mode picks a colour ramp and a particle type. Higher tiers move the colour toward
 * the light end of the ramp and raise dust size, particle counts and pitch.
 */
package com.telrora.skill;

import com.telrora.handler.BladeHandler;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

/**
 * 命中特效。
 *
 * 按命中百分比分为 1..10 档(100% → 1000%),结合刀的皮肤模式,
 * 在目标身上播放彩色尘埃、模式风格粒子与音效;档位越高,粒子越多越大、音调越高。
 */
public final class HitFx {

    private HitFx() {}

    /**
     * 播放命中特效,{@code pct} 为本次命中的百分比。
     */
    public static void play(Player player, LivingEntity victim, int pct) {
        if (pct < 100) return;                // 不足 100% 不播放
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        if (victim.m_21224_() && pct < 200) return; // 目标已死时需 200% 以上

        // Integer division floors: 250 gives tier 2, 100 to 199 give tier 1, and 1000 or more
        // clamp to 10.
        int tier = Math.max(1, Math.min(10, pct / 100));
        int mode = BladeHandler.skinMode(player);

        // 按模式与档位取颜色。
        float[] c = color(mode, tier);
        // Dust size runs from 0.87 at tier 1 to 1.5 at tier 10; the dust count goes from 8 to 26.
        float sz = 0.8f + tier * 0.07f;  // 尺寸随档位增大

        double cx = victim.m_20185_();
        double cy = victim.m_20186_() + victim.m_20206_() * 0.55;
        double cz = victim.m_20189_();
        double rad = victim.m_20205_() * 0.45;
        double vy = victim.m_20206_() * 0.35;

        // 彩色尘埃。
        sl.m_8767_(
                new DustParticleOptions(new Vector3f(c[0], c[1], c[2]), sz),
                cx, cy, cz, 6 + tier * 2, rad, vy, rad, 0.02);
        // 模式风格粒子。
        sl.m_8767_(flavor(mode), cx, cy, cz, 4 + tier, rad, vy, rad, 0.05);

        // Pitch runs from 0.81 at tier 1 to 1.62 at tier 10.
        float pitch = 0.72f + tier * 0.09f;  // 档位越高音调越高
        sl.m_5594_(null, victim.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.30f, pitch);
    }

    /** 按模式选风格粒子。 */
    private static ParticleOptions flavor(int mode) {
        // Any mode other than 1 or 2 uses the default particle, matching the default colour ramp
        // below.
        return switch (mode) {
            case 1 -> ParticleTypes.f_123744_;
            case 2 -> ParticleTypes.f_175821_;
            default -> ParticleTypes.f_123810_;
        };
    }

    /** 按模式与档位插值颜色 RGB。 */
    private static float[] color(int mode, int tier) {
        // Tier 1 maps to 0 and tier 10 to 1; tier 5 gives 4/9 ≈ 0.44, so mode 1 green becomes 0.28
        // + 0.68 × 0.44 ≈ 0.58.
        float t = (tier - 1) / 9f; // 0..1
        return switch (mode) {
            case 1 -> lerp(new float[]{1f, 0.28f, 0.05f}, new float[]{1f, 0.96f, 0.62f}, t);
            case 2 -> lerp(new float[]{0.18f, 0.52f, 1f}, new float[]{0.86f, 0.98f, 1f}, t);
            default -> lerp(new float[]{0.55f, 0.32f, 1f}, new float[]{1f, 1f, 1f}, t);
        };
    }

    private static float[] lerp(float[] from, float[] to, float t) {
        return new float[]{
                from[0] + (to[0] - from[0]) * t,
                from[1] + (to[1] - from[1]) * t,
                from[2] + (to[2] - from[2]) * t
        };
    }
}
