/*
 * Keeps one timed stun domain per player in ACTIVE, keyed by UUID, holding the centre at the
 * moment of opening and the game time when it ends. open records the domain and plays its opening
 * effects, and close removes it silently. tick must be called for the owner every tick: it removes
 * an expired domain with a closing sound, or stuns each living entity other than the caster within
 * RADIUS and draws particles every PARTICLE_INTERVAL ticks. Each player can hold one domain, and
 * opening again replaces it.
 */
package com.telrora.skill;

import com.telrora.registry.ModEffects;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * VoidDomain: opens a temporary domain that locks enemies
 * inside it. While the domain is active:
 * <ul>
 *   <li>Every living entity in radius except the caster has {@link ModEffects#STUN} applied.</li>
 *   <li>Visuals: periodic particles around the domain center.</li>
 * </ul>
 */
public final class VoidDomain {

    private VoidDomain() {}

    /**
     * The centre is fixed when the domain opens, so the domain does not move with the caster.
     */
    private record Active(Vec3 center, long until) {}

    private static final double RADIUS = 10.0;
    private static final int DURATION = 160; // 8 seconds
    /**
     * Because each tick's application lasts 40 ticks, the stun persists up to 40 ticks after the
     * domain expires or the entity leaves it.
     */
    private static final int STUN_REFRESH = 40; // stun duration, re-applied every tick
    private static final int PARTICLE_INTERVAL = 4;

    private static final Map<UUID, Active> ACTIVE = new ConcurrentHashMap<>();

    public static void open(Player player) {
        // Client-side calls return so the domain is kept only on the server.
        if (player.m_9236_().f_46443_) return;
        long now = player.m_9236_().m_46467_();
        // put replaces any open domain, restarting the 160-tick timer at the new position.
        ACTIVE.put(player.m_20148_(),
                new Active(player.m_20182_(), now + DURATION));
        player.m_5661_(Component.m_237115_("chat.telrora.domain.void")
                .m_130940_(ChatFormatting.DARK_PURPLE), false);
        if (player.m_9236_() instanceof ServerLevel level) {
            Vec3 at = player.m_20182_();
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_11880_, SoundSource.PLAYERS, 1.6F, 0.55F);
            level.m_8767_(ParticleTypes.f_235898_, at.f_82479_, at.f_82480_ + 0.4,
                    at.f_82481_, 90, 4.5, 0.6, 4.5, 0.06);
            level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 1.0,
                    at.f_82481_, 3, 1.5, 1.0, 1.5, 0.0);
        }
    }

    /**
     * The entry is removed only by close or by tick once it sees expiry, so this stays true past
     * the end time until tick runs.
     */
    public static boolean isOpen(Player player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    public static void close(Player player) {
        ACTIVE.remove(player.m_20148_());
    }

    /** Per-tick: refresh stun, spawn particles, dispose on expiry. */
    public static void tick(Player player) {
        if (player.m_9236_().f_46443_) return;
        Active active = ACTIVE.get(player.m_20148_());
        if (active == null) return;
        long now = player.m_9236_().m_46467_();
        // Expiry is checked first, so when game time reaches until no stun is applied, only the
        // closing sound plays.
        if (now >= active.until()) {
            ACTIVE.remove(player.m_20148_());
            if (player.m_9236_() instanceof ServerLevel level) {
                level.m_6263_(null, active.center().f_82479_, active.center().f_82480_,
                        active.center().f_82481_, SoundEvents.f_11852_,
                        SoundSource.PLAYERS, 1.0F, 0.6F);
            }
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // A cube of half-width 10 around the centre collects candidates, and the squared-distance
        // test below trims its corners to a sphere of radius 10.
        AABB box = new AABB(active.center(), active.center()).m_82400_(RADIUS);
        double r2 = RADIUS * RADIUS;
        for (LivingEntity victim : level.m_45976_(LivingEntity.class, box)) {
            if (victim == player) continue;
            if (!victim.m_6084_()) continue;
            if (victim.m_20182_().m_82557_(active.center()) > r2) continue;
            // If the stun effect is refused, stop horizontal and upward motion instead.
            boolean applied = victim.m_7292_(new MobEffectInstance(
                    ModEffects.STUN.get(), STUN_REFRESH, 0, false, false, false));
            if (!applied) {
                // Horizontal motion is zeroed, and the vertical speed is capped at 0, so an entity
                // that refuses the stun can still fall but cannot rise.
                victim.m_20334_(0, Math.min(victim.m_20184_().f_82480_, 0), 0);
                victim.f_19864_ = true;
            }
        }
        // Particles are drawn only when game time is a multiple of 4. The stun pass has already
        // run, so this return does not affect it.
        if (now % PARTICLE_INTERVAL != 0) return;
        Vec3 at = active.center();
        level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_ + 1.2, at.f_82481_,
                26, RADIUS * 0.75, 1.6, RADIUS * 0.75, 0.02);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_,
                6, RADIUS * 0.6, 0.8, RADIUS * 0.6, 0.01);
    }
}
