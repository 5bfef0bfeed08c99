/*
 * Releases a shock where a server player lands after a fall of at least 5 blocks. This needs
 * WheelHandler to report a wheel and the DEFENSE value for the fall source's key to have reached
 * 1.0. A per-player cooldown in LAST, keyed by UUID and cleared on logout, spaces impacts apart.
 * detonate derives radius and damage from the fall distance, plays particles and sound, and
 * damages and pushes nearby living entities. When both landBreak and blockBreak allow it, detonate
 * also breaks blocks in a flattened sphere.
 */
package com.telrora.skill;

import com.telrora.TelroraMod;
import com.telrora.adapt.AdaptationKeys;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.TelroraOptions;
import com.telrora.adapt.Track;
import com.telrora.handler.WheelHandler;
import com.telrora.registry.ModDamageTypes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 落地冲击：有车轮且已适应摔落时从高处落地，在落点释放冲击，伤害并击退周围生物，可选破坏周围方块。 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LandImpact {
    private static final float MIN_FALL = 5.0F;
    private static final float DAMAGE_PER_BLOCK = 2.0F;
    /**
     * Damage grows by 2 per block of fall and reaches the 60 cap at a 30-block fall.
     */
    private static final float MAX_DAMAGE = 60.0F;
    private static final double RADIUS_BASE = 2.0;
    private static final double RADIUS_PER_BLOCK = 0.15;
    /**
     * Radius is 2 plus 0.15 per block of fall, so it reaches the 6 cap at about 26.7 blocks.
     */
    private static final double MAX_RADIUS = 6.0;
    private static final double KNOCKBACK = 0.75;
    private static final double KNOCKBACK_Y = 0.35;
    private static final int MAX_BLOCKS = 240;
    private static final int COOLDOWN = 10;
    /**
     * Maps a player UUID to the game time of that player's last impact.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();

    private LandImpact() {}

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!WheelHandler.hasWheel(player)) return;
        float fall = event.getDistance();
        // Shorter falls pass through. The event is never cancelled here, so normal fall handling
        // still applies.
        if (fall < MIN_FALL) return;
        DamageSource src = player.m_269291_().m_268989_();
        String key = AdaptationKeys.defenseKey(src, player);
        if (AdaptationManager.data(player).get(Track.DEFENSE, key) < 1.0F) return;
        // The cooldown runs on the level's game time, which a respawn does not reset, so impacts
        // are at least 10 ticks apart.
        long now = player.m_9236_().m_46467_();
        Long last = LAST.get(player.m_20148_());
        if (last != null && now - last < COOLDOWN) return;
        // The stamp is stored before detonate runs, so the cooldown starts even if detonate stops
        // part way.
        LAST.put(player.m_20148_(), now);
        detonate(player, fall);
    }

    /** 玩家下线时清理冷却记录，避免表无限增长。 */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST.remove(event.getEntity().m_20148_());
    }

    private static void detonate(ServerPlayer player, float fall) {
        ServerLevel level = player.m_284548_();
        // For a 10-block fall, radius = min(6, 2 + 1.5) = 3.5 and damage = min(60, 20) = 20.
        double radius = Math.min(MAX_RADIUS, RADIUS_BASE + fall * RADIUS_PER_BLOCK);
        float damage = Math.min(MAX_DAMAGE, fall * DAMAGE_PER_BLOCK);
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();

        level.m_8767_(ParticleTypes.f_123812_, x, y + 0.3, z, 1, 0, 0, 0, 0);
        // The particle count scales with radius: a radius of 3.5 gives 21.
        level.m_8767_(ParticleTypes.f_123813_, x, y + 0.25, z,
                (int) (radius * 6), radius * 0.5, 0.15, radius * 0.5, 0.02);
        // Pitch falls from 1.2 by 0.012 per block and bottoms out at 0.75 once the fall reaches
        // 37.5 blocks.
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4F,
                1.2F - Math.min(0.45F, fall * 0.012F));

        // The vertical extent is 0.6 of the horizontal one, for example 2.1 against 3.5.
        AABB area = player.m_20191_().m_82377_(radius, radius * 0.6, radius);
        for (LivingEntity victim : level.m_45976_(LivingEntity.class, area)) {
            if (victim == player || !victim.m_6084_() || victim.m_5833_()) continue;
            double d = victim.m_20182_().m_82554_(player.m_20182_());
            // Damage and knockback fall off linearly with distance but never below 0.3. With
            // radius 3.5, a victim 1.75 away takes 0.5 × 20 = 10. One at the edge, or in a corner
            // of the box beyond the radius, takes 6.
            float falloff = (float) Math.max(0.3, 1.0 - d / (radius + 0.001));
            victim.m_6469_(ModDamageTypes.spell(player), damage * falloff);
            Vec3 push = victim.m_20182_().m_82546_(player.m_20182_());
            Vec3 flat = new Vec3(push.f_82479_, 0, push.f_82481_);
            // Only the horizontal offset is normalised. A victim directly above or below gets no
            // sideways push but still gets the vertical share.
            if (flat.m_82556_() > 1.0E-6) flat = flat.m_82541_().m_82490_(KNOCKBACK * falloff);
            victim.m_5997_(flat.f_82479_, KNOCKBACK_Y * falloff, flat.f_82481_);
            // 标记受击，让速度变化同步到客户端。
            victim.f_19864_ = true;
        }

        // landBreak is checked here and blockBreak inside breakAround, so both must be on for
        // blocks to break.
        if (TelroraOptions.landBreak(player))
            breakAround(level, player, x, y, z, radius);
        TelroraMod.LOGGER.debug("[telrora] land impact: fall={} dmg={} radius={} break={}",
                String.format("%.1f", fall), String.format("%.1f", damage), String.format("%.2f", radius),
                TelroraOptions.landBreak(player));
    }

    private static void breakAround(ServerLevel level, ServerPlayer player, double x, double y, double z, double radius) {
        if (!TelroraOptions.blockBreak(player)) return;
        // Scans a cube of side 2r + 1. For radius 3.5, r = 4, which gives 9³ = 729 positions
        // before the shape test and the 240 cap.
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        BlockPos standOn = player.m_20097_();
        int done = 0;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            if (done >= MAX_BLOCKS) break;
            BlockPos target = pos.m_7949_();
            if (target.equals(standOn)) continue;
            if (level.m_151570_(target)) continue;
            double dx = target.m_123341_() + 0.5 - x;
            double dy = target.m_123342_() + 0.5 - y;
            double dz = target.m_123343_() + 0.5 - z;
            // Weighting dy² by 1.6 squashes the sphere vertically. Radius 3.5 reaches about
            // 3.5/1.265 ≈ 2.77 blocks up or down.
            if (dx * dx + dy * dy * 1.6 + dz * dz > radius * radius) continue;
            BlockState state = level.m_8055_(target);
            // Skips air-like states and liquid blocks. A negative m_60800_ value also excludes a
            // block.
            if (state.m_60795_() || state.m_60734_() instanceof LiquidBlock) continue;
            if (state.m_60800_(level, target) < 0.0F) continue;
            level.m_46961_(target, false);
            done++;
        }
    }
}
