/*
 * Casts an instant water beam on the server and hits living entities near the beam. cast runs a
 * block raycast from the eye along the look direction up to RANGE, ignoring fluids, and ends the
 * beam at the first block hit. It then checks each living entity in a box around the beam against
 * distanceToSegment, and pushes, damages and calls m_20095_ on each one in reach. drawJet draws
 * particles along the same segment, so the visual ends where the hits end. unlocked reads two
 * adaptation values that gate the skill.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.registry.ModDamageTypes;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Water Jet: instant beam along the look direction that damages, knocks back and extinguishes living entities. */
public final class WaterJet {

    private WaterJet() {}

    private static final double RANGE = 26.0;
    private static final double HIT_RADIUS = 1.3;
    private static final float DAMAGE = 11.0F;
    private static final double KNOCKBACK = 0.55;

    public static boolean unlocked(Player player) {
        AdaptationData data = AdaptationManager.data(player);
        // Either value reaching 1.0 is enough: the drowning DEFENSE entry or the daily water
        // entry.
        return data.get(Track.DEFENSE, "damage:minecraft:drown") >= 1.0F
                || data.get(Track.DAILY, "daily:water") >= 1.0F;
    }

    public static void cast(Player player) {
        if (player.m_9236_().f_46443_) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        player.m_6674_(InteractionHand.MAIN_HAND);

        Vec3 from = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 reach = from.m_82549_(look.m_82490_(RANGE));
        BlockHitResult blocked = level.m_45547_(new ClipContext(
                from, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss uses the full 26-block reach. Otherwise the beam stops at the block hit point, so
        // entities behind a wall fall outside the segment.
        Vec3 end = blocked.m_6662_() == HitResult.Type.MISS ? reach : blocked.m_82450_();

        for (LivingEntity victim : level.m_45976_(LivingEntity.class,
                new AABB(from, end).m_82400_(HIT_RADIUS + 1.0))) {
            if (victim == player || !victim.m_6084_()) continue;
            Vec3 center = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.5, 0.0);
            // The allowed distance grows with the target's width: a 0.6-wide mob is hit within 1.3
            // + 0.3 = 1.6 of its mid-body point.
            if (distanceToSegment(from, end, center) > HIT_RADIUS + victim.m_20205_() * 0.5) continue;
            Vec3 push = look.m_82490_(KNOCKBACK);
            // Horizontal push is 0.55 along the look direction, and the vertical value is always
            // 0.18 whatever the player's pitch.
            victim.m_5997_(push.f_82479_, 0.18, push.f_82481_);
            victim.f_19864_ = true;
            // Invulnerability frames are cleared so the damage lands even on a target hit moments
            // earlier.
            victim.f_19802_ = 0;
            victim.m_6469_(ModDamageTypes.spell(player), DAMAGE);
            victim.m_20095_();
        }

        drawJet(level, from, end);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12277_, SoundSource.PLAYERS, 1.2F, 0.9F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11778_, SoundSource.PLAYERS, 0.9F, 1.1F);
    }

    /**
     * Puts 2 particles every 0.55 blocks: a 26-block beam gets points at 0, 0.55, … 25.85, which
     * is 48 points, then an end burst at the beam's end whether or not a block was hit.
     */
    private static void drawJet(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 dir = to.m_82546_(from);
        double length = dir.m_82553_();
        // Segments shorter than 0.01 return before normalizing a near-zero vector, so they get no
        // end burst either.
        if (length < 0.01) return;
        Vec3 step = dir.m_82541_().m_82490_(0.55);
        for (double travelled = 0; travelled < length; travelled += 0.55) {
            // step is the unit direction scaled by 0.55, so multiplying it by travelled / 0.55
            // lands exactly travelled blocks from the start.
            Vec3 at = from.m_82549_(step.m_82490_(travelled / 0.55));
            level.m_8767_(ParticleTypes.f_123804_, at.f_82479_, at.f_82480_, at.f_82481_,
                    2, 0.1, 0.1, 0.1, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123769_, to.f_82479_, to.f_82480_, to.f_82481_,
                40, 0.7, 0.35, 0.7, 0.2);
        level.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_, to.f_82481_,
                6, 0.4, 0.2, 0.4, 0.02);
    }

    /**
     * Projects the point onto the segment and clamps the parameter to 0..1, so points past either
     * end measure to that endpoint. For a segment from (0,0,0) to (10,0,0), the point (4,1,0)
     * gives t = 0.4 and distance 1, and (-2,0,0) clamps to t = 0 and distance 2.
     */
    private static double distanceToSegment(Vec3 from, Vec3 to, Vec3 point) {
        Vec3 segment = to.m_82546_(from);
        double lengthSqr = segment.m_82556_();
        // A segment of near-zero length has no direction, so the distance to its start point is
        // used instead.
        if (lengthSqr < 1.0e-6) return point.m_82554_(from);
        double t = point.m_82546_(from).m_82526_(segment) / lengthSqr;
        t = Math.max(0.0, Math.min(1.0, t));
        return point.m_82554_(from.m_82549_(segment.m_82490_(t)));
    }
}
