package com.telrora.skill;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationKeys;
import com.telrora.adapt.Track;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Deflects incoming projectiles once the player's defense adaptation to them reaches tier 1.
 * From tier 2 on, the deflected copy is sent back at its shooter and flies faster per tier.
 */
public final class ProjectileCounter {

    /** Marks a projectile spawned by a deflection, so it is never deflected again. */
    private static final String REFLECTED_TAG = "telrora_reflected";
    /** Speed of the deflected copy ... */
    private static final double BASE_SPEED = 1.5;
    /** ... plus this much per tier above 2. */
    private static final double SPEED_PER_TIER = 0.5;
    /** How far along its new direction the copy spawns from the original's position. */
    private static final double SPAWN_OFFSET = 1.5;

    private ProjectileCounter() {}

    /** Converts an adaptation value into a deflection tier, clamped to 0–10. */
    public static int tier(float value) {
        // Tier is the whole-number part of the value. For example, 2.37 gives 237 percent and tier
        // 2, and 0.99 gives tier 0. Negative values clamp to 0, and anything at or above 10 clamps
        // to 10.
        int percent = (int) Math.floor(value * 100.0f);
        return Math.max(0, Math.min(10, percent / 100));
    }

    /**
     * Deflects the direct projectile of {@code source} if the player's defense adaptation
     * for {@code key} has reached at least tier 1.
     */
    public static void tryDeflect(Player player, DamageSource source, AdaptationData data, String key) {
        Entity direct = source.m_7640_();
        if (direct == null || direct == player) return;
        if (!AdaptationKeys.isProjectile(source, direct, player)) return;
        // A deflection's own output is never deflected again.
        if (direct.getPersistentData().m_128471_(REFLECTED_TAG)) return;
        // The copy can only be spawned in a ServerLevel, so any other level leaves the projectile
        // alone.
        if (!(direct.m_9236_() instanceof ServerLevel level)) return;

        int tier = tier(data.get(Track.DEFENSE, key));
        if (tier <= 0) return;

        deflect(level, player, direct, tier);
    }

    /**
     * Replaces the projectile with a fresh copy owned by the player. From tier 2 the copy is
     * aimed at the original shooter's eyes (or away from the player when there is none);
     * below that it is knocked outward and slightly upward.
     */
    private static void deflect(ServerLevel level, Player player, Entity projectile, int tier) {
        // A new entity of the same type. If it cannot be created, the method returns with the
        // original projectile untouched.
        Entity copy = projectile.m_6095_().m_20615_(level);
        if (copy == null) return;

        Vec3 from = projectile.m_20182_();
        boolean reflect = tier >= 2;
        Vec3 direction;
        if (reflect) {
            Entity shotOwner = projectile instanceof Projectile shot ? shot.m_19749_() : null;
            // A shot owned by the deflecting player gets no shooter to aim at, so it is never sent
            // back at them.
            LivingEntity shooter = shotOwner instanceof LivingEntity owner && owner != player ? owner : null;
            if (shooter != null && !shooter.m_213877_()) {
                Vec3 aim = shooter.m_146892_().m_82546_(from);
                // If the shooter's eyes nearly coincide with the projectile, there is nothing to
                // normalise, so the copy falls back to outward.
                direction = aim.m_82556_() < 1.0e-4 ? outward(player, from) : aim.m_82541_();
            } else {
                direction = outward(player, from);
            }
        } else {
            direction = outward(player, from).m_82520_(0.0, 0.3, 0.0).m_82541_();
        }

        // Tier 1 and tier 2 both give 1.5. Tier 5 gives 3.0, and tier 10 gives 5.5.
        double speed = BASE_SPEED + SPEED_PER_TIER * Math.max(0, tier - 2);
        // Spawning 1.5 blocks along the new direction starts the copy away from the original's
        // spot.
        copy.m_6027_(from.f_82479_ + direction.f_82479_ * SPAWN_OFFSET,
                from.f_82480_ + direction.f_82480_ * SPAWN_OFFSET,
                from.f_82481_ + direction.f_82481_ * SPAWN_OFFSET);
        if (copy instanceof Projectile shot) {
            shot.m_5602_(player);
        }
        if (copy instanceof AbstractArrow arrow) {
            // Deflected arrows can never be picked up.
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        }
        copy.m_20256_(direction.m_82490_(speed));
        copy.f_19812_ = true;
        // Tagged before spawning, so the copy can never be deflected, even on its first tick.
        copy.getPersistentData().m_128379_(REFLECTED_TAG, true);
        level.m_7967_(copy);

        // The original is discarded only after the copy has been added to the level.
        if (!projectile.m_213877_()) projectile.m_146870_();
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS,
                0.9f, reflect ? 0.8f : 1.4f);
    }

    /** Unit vector from the player to {@code from}, or the player's look when they coincide. */
    private static Vec3 outward(Player player, Vec3 from) {
        Vec3 dir = from.m_82546_(player.m_20182_());
        return dir.m_82556_() < 1.0e-4 ? player.m_20154_() : dir.m_82541_();
    }
}
