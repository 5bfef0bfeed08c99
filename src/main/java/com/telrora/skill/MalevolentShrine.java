/*
 * Implements a domain skill. unlocked reads the DEFENSE value under "swarm", and countEnemies
 * counts hostile living entities near the player. cast plays two sounds, draws particles around
 * the player and then calls slashAll. slashAll passes each living entity within 15 blocks, except
 * the player and ShadowSoldier instances, to SukunaCleave.performDomain. RANDOM only drives
 * particle placement, and both cast and slashAll return early unless the level is a ServerLevel.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.entity.ShadowSoldier;
import com.telrora.registry.ModSounds;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** 伏魔御厨子：领域展开，对领域内的生物逐一斩击。 */
public final class MalevolentShrine {
    /** 统计敌对实体的半径（格） */
    public static final double SWARM_RADIUS = 12.0;
    public static final int SWARM_COUNT = 5;
    /** 领域范围（格）：斩击命中范围 */
    private static final double DOMAIN_RADIUS = 15.0;
    /**
     * A separate random source used only to scatter the domain particles.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private MalevolentShrine() {}

    public static boolean unlocked(Player player) {
        // The threshold is inclusive: a value of exactly 1.0 unlocks.
        return AdaptationManager.data(player).get(Track.DEFENSE, "swarm") >= 1.0F;
    }

    /** 半径内存活的敌对实体数，不含玩家自己的宠物。 */
    public static int countEnemies(Player player) {
        // The box query is a cube, so the squared-distance test trims its corners to a sphere,
        // inclusive of the boundary. An enemy at offset (10, 0, 10) is 14.1 away and is not
        // counted.
        double radiusSqr = SWARM_RADIUS * SWARM_RADIUS;
        int count = 0;
        for (LivingEntity entity : player.m_9236_().m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(SWARM_RADIUS))) {
            if (entity == player || !entity.m_6084_()) continue;
            if (!(entity instanceof Enemy)) continue;
            // Enemies owned by this player are excluded; ones owned by others still count.
            if (entity instanceof OwnableEntity pet && player.equals(pet.m_269323_())) continue;
            if (!(entity.m_20280_(player) > radiusSqr)) count++;
        }
        return count;
    }

    /** 释放领域：声响 + 特效 + 领域内斩击。 */
    public static void cast(Player player) {
        if (player.m_9236_().f_46443_) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 center = player.m_20182_();
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_12563_, SoundSource.PLAYERS, 1.1F, 1.5F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                ModSounds.CLEAVE.get(), SoundSource.PLAYERS, 1.4F, 0.75F);
        // The effects are drawn before slashing, so they show even when no victim is in range.
        drawDomain(level, center);
        slashAll(player);
    }

    /** 领域内斩击：对范围内每个存活生物（自己与影兵除外）结算一次领域斩。 */
    public static void slashAll(Player player) {
        if (player.m_9236_().f_46443_) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 center = player.m_20182_();
        // Trims the 15-block box to a sphere around center. An entity at offset (11, 0, 11) is
        // 15.56 away and is skipped.
        double radiusSqr = DOMAIN_RADIUS * DOMAIN_RADIUS;
        for (LivingEntity victim : level.m_45976_(LivingEntity.class,
                new AABB(center, center).m_82400_(DOMAIN_RADIUS))) {
            // Unlike countEnemies, non-hostile mobs and the player's own pets are slashed too.
            if (victim == player || !victim.m_6084_()) continue;
            if (victim instanceof ShadowSoldier) continue;
            if (victim.m_20182_().m_82557_(center) > radiusSqr) continue;
            SukunaCleave.performDomain(player, victim);
        }
    }

    /** 领域展开特效。 */
    private static void drawDomain(ServerLevel level, Vec3 center) {
        DustParticleOptions red = new DustParticleOptions(new Vector3f(0.55F, 0.04F, 0.04F), 2.6F);
        // 领域内随机散布的深红粒子
        for (int i = 0; i < 180; i++) {
            double angle = RANDOM.m_188500_() * Math.PI * 2.0;
            // The distance is 15 × (0.35 + 0.65 × factor), so a factor of 0 gives 5.25 blocks and
            // a factor of 1 gives 15.
            double r = DOMAIN_RADIUS * (0.35 + RANDOM.m_188500_() * 0.65);
            double x = center.f_82479_ + Math.cos(angle) * r;
            double z = center.f_82481_ + Math.sin(angle) * r;
            level.m_8767_(red, x, center.f_82480_ + 0.2 + RANDOM.m_188500_() * 2.5,
                    z, 1, 0.0, 0.15, 0.0, 0.0);
        }
        // 中心的粒子爆发
        level.m_8767_(ParticleTypes.f_235898_, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_,
                60, 3.0, 1.2, 3.0, 0.05);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.2, center.f_82481_,
                2, 1.0, 0.6, 1.0, 0.0);
        // 领域边界的粒子环
        for (int i = 0; i < 96; i++) {
            // The 96 points are 3.75 degrees apart, about 0.98 blocks of arc at radius 15.
            double angle = Math.PI * 2.0 * i / 96.0;
            level.m_8767_(ParticleTypes.f_123766_, center.f_82479_ + Math.cos(angle) * DOMAIN_RADIUS,
                    center.f_82480_ + 0.25, center.f_82481_ + Math.sin(angle) * DOMAIN_RADIUS,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

}
