/*
 * Implements a server-side area skill. cast gathers living mobs within a sphere around the caster,
 * registers each one in a shared countdown map, optionally breaks the blocks beneath them and
 * pushes each of them down once. tick then counts down every registered entry and keeps pushing
 * victims that are still alive and can be found in the caller's level. Unlocking depends on the
 * caster's adaptation data, and whether blocks break comes from the caster's options. The field
 * sounds and particles play only on unsilenced casts, while dust is drawn around held victims
 * during tick.
 */
package com.telrora.skill;

import com.telrora.TelroraMod;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.TelroraOptions;
import com.telrora.adapt.Track;
import com.telrora.block.DomainWallBlock;
import com.telrora.block.ShadowInkBlock;
import com.telrora.entity.ShadowSoldier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 反重力领域 —— 把施放者周围存活的敌对生物压向地面，可选地压碎脚下的方块。
 *
 * <p>每 tick 对目标施加向下速度并清零下落量。
 */
public final class AntiGravity {

    private AntiGravity() {}

    /** 领域半径。 */
    private static final double RADIUS = 22.0;
    /** 强制下压时长。 */
    private static final int HOLD_TICKS = 200;

    /**
     * Passed as the y value, with zero for x and z, on every press, so each victim is driven
     * straight down.
     */
    private static final double PRESS = -1.2;
    /**
     * Number of block layers checked below the feet: the feet block and the one beneath it.
     */
    private static final int SINK_DEPTH = 2;
    private static final float MAX_HARDNESS = 5.0F;

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /**
     * Remaining hold ticks keyed by victim UUID and shared by every caster. Casting again on a
     * victim that is already held overwrites its count back to HOLD_TICKS.
     */
    private static final Map<UUID, Integer> HELD = new ConcurrentHashMap<>();

    /**
     * The skill is available once the caster's DEFENSE adaptation for fall damage reaches 1.0.
     */
    public static boolean unlocked(Player player) {
        return AdaptationManager.data(player).get(Track.DEFENSE, "damage:minecraft:fall") >= 1.0F;
    }

    /** 施放反重力领域。 */
    public static void cast(Player player) {
        cast(player, false);
    }

    /**
     * @param silent {@code true} 时不播放音效、粒子，也不记录日志和发送提示
     */
    public static void cast(Player player, boolean silent) {
        // Client-side levels do nothing, so all pushes, block breaking and effects happen on the
        // server.
        if (player.m_9236_().f_46443_) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 center = player.m_20182_();
        if (!silent) {
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                    SoundEvents.f_11668_, SoundSource.PLAYERS, 1.5F, 0.4F);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                    SoundEvents.f_215772_, SoundSource.PLAYERS, 1.2F, 0.5F);
            drawField(level, center);
        }

        // Read once per cast from the caster's options; when it is false, no blocks are touched
        // for any victim.
        boolean breakBlocks = TelroraOptions.blockBreak(player);

        List<LivingEntity> victims = victims(level, player, center);
        if (!silent) {
            TelroraMod.LOGGER.info("[telrora] antigravity by {}: victims={} breakBlocks={}",
                    player.m_36316_().getName(), victims.size(), breakBlocks);
            // An empty result ends the cast early only when the cast is not silent; a silent cast
            // with no victims falls through to an empty loop.
            if (victims.isEmpty()) {
                player.m_5661_(Component.m_237115_("chat.telrora.antigravity.empty")
                        .m_130940_(ChatFormatting.DARK_GRAY), true);
                return;
            }
        }
        for (LivingEntity victim : victims) {
            // The countdown starts at 200, and an entry is removed once its decremented value
            // reaches 0, so tick holds the victim for up to 199 further calls after this first
            // press.
            HELD.put(victim.m_20148_(), HOLD_TICKS);
            if (breakBlocks) {
                sinkIntoGround(level, victim);
            }
            press(victim);
        }
    }

    /** 每 tick 递减计时，并持续下压仍存活的目标（服务端）。 */
    public static void tick(Player player) {
        // Cheap exit before any level checks when no caster is holding any victim.
        if (HELD.isEmpty()) {
            return;
        }
        if (player.m_9236_().f_46443_) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Every entry is decremented once per call, whichever caster registered it.
        Iterator<Map.Entry<UUID, Integer>> it = HELD.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            int left = entry.getValue() - 1;
            if (left <= 0) {
                it.remove();
                continue;
            }
            entry.setValue(left);

            // Victims are looked up only in the calling player's level. An entry whose entity is
            // not found there, is not a LivingEntity, or fails the liveness check is dropped at
            // once instead of waiting out its count.
            Entity raw = level.m_142646_().m_142694_(entry.getKey());
            if (!(raw instanceof LivingEntity victim) || !victim.m_6084_()) {
                it.remove();
                continue;
            }
            press(victim);
            dust(level, victim);
        }
    }

    /**
     * Shared by cast and tick, so a victim gets the same push on the cast tick and on every held
     * tick after it.
     */
    private static void press(LivingEntity victim) {
        victim.m_20334_(0.0, PRESS, 0.0);
        victim.f_19864_ = true;
        victim.f_19789_ = 0.0F;
        victim.m_6858_(false);
    }

    /**
     * Starts 0.1 below the victim's y so that an entity standing on a block targets that block
     * rather than the air it stands in; for example, y 64.0 gives block y 63.
     */
    private static void sinkIntoGround(ServerLevel level, LivingEntity victim) {
        BlockPos feet = BlockPos.m_274561_(
                victim.m_20185_(), victim.m_20186_() - 0.1, victim.m_20189_());
        // Air blocks are skipped, but the first block that is not crushable ends the loop, so
        // nothing below an uncrushable block is broken.
        for (int i = 0; i < SINK_DEPTH; i++) {
            BlockPos pos = feet.m_6625_(i);
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            if (!crushable(level, pos, state)) {
                return;
            }
            level.m_46961_(pos, false);
        }
    }

    /**
     * Domain walls and shadow ink are never crushed. Hardness must lie between 0 and MAX_HARDNESS
     * inclusive, so negative hardness values are rejected along with anything harder than 5.
     */
    private static boolean crushable(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60734_() instanceof DomainWallBlock) {
            return false;
        }
        if (state.m_60734_() instanceof ShadowInkBlock) {
            return false;
        }
        if (!state.m_60819_().m_76178_()) {
            return false;
        }
        float hardness = state.m_60800_(level, pos);
        return hardness >= 0.0F && hardness <= MAX_HARDNESS;
    }

    /**
     * The entity query covers a cube of half-size RADIUS, and the squared-distance check then
     * trims it to a sphere. For example, a mob at offset (20, 0, 20) is inside the cube, but its
     * squared distance of 800 exceeds 484, so it is skipped. Only Mob instances count, excluding
     * the caster, dead entities, shadow soldiers and tamed animals owned by the caster.
     */
    private static List<LivingEntity> victims(ServerLevel level, Player owner, Vec3 center) {
        List<LivingEntity> out = new ArrayList<>();
        double radiusSqr = RADIUS * RADIUS;
        for (LivingEntity entity : level.m_45976_(LivingEntity.class,
                new AABB(center, center).m_82400_(RADIUS))) {
            if (entity == owner || !entity.m_6084_()) {
                continue;
            }
            if (!(entity instanceof Mob)) {
                continue;
            }
            if (entity instanceof ShadowSoldier) {
                continue;
            }
            if (entity instanceof TamableAnimal tame && tame.m_21824_()
                    && tame.m_269323_() == owner) {
                continue;
            }
            if (entity.m_20182_().m_82557_(center) > radiusSqr) {
                continue;
            }
            out.add(entity);
        }
        return out;
    }

    /**
     * Samples 220 points in a disc of radius RADIUS. Taking the square root of the uniform value
     * for the radius spreads points evenly by area instead of clustering them near the centre.
     * Each point gets a dark dust particle just above the caster's y and a second particle 2.4
     * blocks up.
     */
    private static void drawField(ServerLevel level, Vec3 center) {
        DustParticleOptions dark = new DustParticleOptions(
                new Vector3f(0.06F, 0.06F, 0.09F), 2.2F);
        for (int i = 0; i < 220; i++) {
            double angle = RANDOM.m_188500_() * Math.PI * 2;
            double r = RADIUS * Math.sqrt(RANDOM.m_188500_());
            double x = center.f_82479_ + Math.cos(angle) * r;
            double z = center.f_82481_ + Math.sin(angle) * r;
            level.m_8767_(dark, x, center.f_82480_ + 0.15, z, 1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(ParticleTypes.f_123777_, x, center.f_82480_ + 2.4, z,
                    1, 0.1, -0.4, 0.1, 0.02);
        }
    }

    private static void dust(ServerLevel level, LivingEntity victim) {
        // Runs on only one call in three, gated on the victim's own counter field, which thins out
        // the particles while the victim is held.
        if (victim.f_19797_ % 3 != 0) {
            return;
        }
        double y = victim.m_20186_() + victim.m_20206_() + 1.2;
        level.m_8767_(ParticleTypes.f_123762_, victim.m_20185_(), y, victim.m_20189_(),
                4, 0.45, 0.3, 0.45, 0.0);
        level.m_8767_(ParticleTypes.f_123777_, victim.m_20185_(),
                victim.m_20186_() + 0.15, victim.m_20189_(),
                1, 0.3, 0.0, 0.3, 0.01);
    }
}
