/*
 * Runs a charged fire bolt for each player. cast registers a countdown in CHARGING; tick
 * decrements it while drawing particles at the hand, and when it runs out launches a bolt along
 * the look vector, after calling ShadowDomain.aimAt for a server player. Flying bolts are
 * immutable records kept per player in FLYING, and each tick the list is replaced by a new list of
 * the bolts still in flight. A bolt explodes when a living entity other than the caster is near
 * its next position, when the block at that position is not air, or when its flight budget is
 * spent; the blast damages, ignites and knocks back entities in range, scaled by distance. All
 * state is keyed by player UUID, advances only when tick is called for that player, and is dropped
 * by clear.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationManager;
import com.telrora.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 炎箭。
 *
 * 蓄力 {@link #CHARGE} tick 后(复用 {@link ShadowDomain} 的瞄准)发射一枚炎箭,
 * 每 tick 沿视线直线推进 {@link #SPEED} 格。击中第一个生物(或碰到非空气方块)、
 * 或飞满 {@link #FLIGHT} tick 时即**爆炸**,对范围内生物造成伤害、点燃并击退。
 * 火焰进度达到 2 时威力 ×1.5、爆炸范围 ×1.25。
 */
public final class FireArrow {

    private FireArrow() {}

    /** 蓄力 tick 数。 */
    private static final int CHARGE = 10;
    /** 每 tick 推进的方块数。 */
    private static final double SPEED = 1.6;
    /** 飞行上限 tick(兜底,防无限飞)。 */
    private static final int FLIGHT = 24;
    /** 命中判定半径。 */
    private static final double HIT_RADIUS = 1.1;
    /** 基础爆炸范围(方块)。 */
    private static final double BLAST_RADIUS = 4.0;
    /** 爆炸伤害。 */
    private static final float BLAST_DAMAGE = 22.0F;
    /** 直接命中伤害。 */
    private static final float DIRECT_DAMAGE = 12.0F;
    /** 引燃时长(秒)。 */
    private static final int FIRE_SECONDS = 8;

    /**
     * Used only to scatter the fire particles in drawBlast.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    /** 蓄力中：[剩余蓄力 tick]。 */
    private static final Map<UUID, int[]> CHARGING = new ConcurrentHashMap<>();
    /** 飞行中的炎箭：每 tick 走一步。 */
    private static final Map<UUID, List<Bolt>> FLYING = new ConcurrentHashMap<>();

    /** 一枚飞行中的炎箭。 */
    private record Bolt(Vec3 pos, Vec3 step, int left) {}

    /** 是否已解锁(火焰进度 >= 1)。 */
    public static boolean unlocked(Player player) {
        AdaptationData data = AdaptationManager.data(player);
        return FlameStrike.flameProgress(data) >= 1.0F;
    }

    /** 火焰进度 >= 2 时威力 ×1.5。 */
    private static float powerOf(Player player) {
        return FlameStrike.flameProgress(AdaptationManager.data(player)) >= 2.0F ? 1.5F : 1.0F;
    }

    /**
     * 开始蓄力并播放蓄力音效。
     */
    public static void cast(Player player) {
        if (player.m_9236_().f_46443_) return;
        // A second cast while charging is ignored, but bolts already in flight do not block a new
        // cast, so one player can have several bolts in FLYING at once.
        if (CHARGING.containsKey(player.m_20148_())) return;
        // A one-element array gives tickCharge a mutable counter it can decrement in place without
        // putting the entry back.
        CHARGING.put(player.m_20148_(), new int[]{CHARGE});
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0F, 0.85F);

    }

    /** 每 tick 推进蓄力+飞行炎箭。 */
    public static void tick(Player player) {
        if (player.m_9236_().f_46443_) return;
        tickCharge(player);
        tickBolts(player);
    }

    private static void tickCharge(Player player) {
        int[] state = CHARGING.get(player.m_20148_());
        if (state == null) return;
        // Post-decrement: starting from 10, calls one to ten see 10 down to 1 and draw particles,
        // and the eleventh call sees 0 and falls through to launch.
        if (state[0]-- > 0) {
            // 蓄力中：掌心聚火
            if (player.m_9236_() instanceof ServerLevel sl) {
                Vec3 m = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.6));
                sl.m_8767_(ParticleTypes.f_123744_, m.f_82479_, m.f_82480_, m.f_82481_, 3, 0.1, 0.1, 0.1, 0.02);
            }
            return;
        }
        // 蓄完：发射炎箭
        CHARGING.remove(player.m_20148_());
        launch(player);
    }

    private static void launch(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        if (player instanceof ServerPlayer sp) {
            // Called before the look vector is read, so the bolt follows whatever facing the
            // player has after it.
            ShadowDomain.aimAt(sp);
        }
        // Normalised so each step is exactly SPEED long: 24 steps of 1.6 give 38.4 blocks of
        // travel beyond the start point 0.8 blocks ahead of the eyes.
        Vec3 look0 = player.m_20154_().m_82541_();
        Vec3 pos = player.m_146892_().m_82549_(look0.m_82490_(0.8));
        // 沿视线直线飞行
        FLYING.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>())
                .add(new Bolt(pos, look0.m_82490_(SPEED), FLIGHT));
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2F, 0.8F);
    }

    private static void tickBolts(Player player) {
        List<Bolt> list = FLYING.get(player.m_20148_());
        if (list == null || list.isEmpty()) return;
        List<Bolt> keep = new ArrayList<>();
        for (Bolt b : list) {
            if (b.left <= 0) { // 飞尽未命中——就地爆
                detonate(player, b.pos);
                continue;
            }
            Vec3 next = b.pos.m_82549_(b.step);
            // 碰撞检测:路径上第一个非施法者生物，或落点非空气块
            LivingEntity hit = firstVictim(player, b.pos, next);
            if (hit != null) {
                // The bolt's own blast then hits this same entity again, since detonate does not
                // exclude it; clearing the invulnerability counter here and again in detonate lets
                // both the direct 12 and the blast damage land.
                hit.f_19802_ = 0;
                hit.m_6469_(ModDamageTypes.spell(player), DIRECT_DAMAGE * powerOf(player));
                detonate(player, next);
                continue;
            }
            if (!player.m_9236_().m_8055_(BlockPos.m_274446_(next)).m_60795_()) {
                detonate(player, next);
                continue;
            }
            drawBolt(player, next);
            keep.add(new Bolt(next, b.step, b.left - 1));
        }
        // Exploded bolts are simply left out of keep; an emptied list stays in the map and is
        // skipped by the early return above.
        FLYING.put(player.m_20148_(), keep);
    }

    /** 路径上第一个非施法者存活生物(无则 null)。 */
    private static LivingEntity firstVictim(Player owner, Vec3 from, Vec3 to) {
        for (LivingEntity e : owner.m_9236_().m_45976_(LivingEntity.class,
                new AABB(from, to).m_82400_(HIT_RADIUS))) {
            if (e == owner || !e.m_6084_()) continue;
            // 简化：用终点判距
            if (e.m_20182_().m_82557_(to) <= (HIT_RADIUS + e.m_20205_()) * (HIT_RADIUS + e.m_20205_()))
                return e;
        }
        return null;
    }

    /** 炎箭飞行粒子。 */
    private static void drawBolt(Player player, Vec3 p) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        sl.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 6, 0.12, 0.12, 0.12, 0.02);
        sl.m_8767_(ParticleTypes.f_123745_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.1, 0.1, 0.1, 0.01);
        sl.m_8767_(ParticleTypes.f_123762_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.1, 0.1, 0.1, 0.01);
    }

    /** 炎箭爆炸:范围伤害 + 引燃 + 击退。 */
    private static void detonate(Player owner, Vec3 at) {
        if (!(owner.m_9236_() instanceof ServerLevel sl)) return;
        // Radius 4 at normal power, 5 when the power multiplier is 1.5.
        double r = BLAST_RADIUS * (powerOf(owner) > 1 ? 1.25 : 1.0); // 威力提升时放大范围
        float dmg = BLAST_DAMAGE * powerOf(owner);
        for (LivingEntity e : sl.m_45976_(LivingEntity.class,
                new AABB(at, at).m_82400_(r))) {
            if (e == owner || !e.m_6084_()) continue;
            double d = e.m_20182_().m_82554_(at);
            // k falls linearly from 1 at the centre to 0 at distance r; entities in the box
            // corners beyond r are clamped to 0.
            double k = 1.0 - Math.min(1.0, d / r);
            e.f_19802_ = 0;
            // Damage scales from 35% at the edge to 100% at the centre: at normal power an entity
            // 2 blocks from the centre with r = 4 gets k = 0.5 and takes 22 × 0.675 = 14.85.
            e.m_6469_(ModDamageTypes.spell(owner), (float) (dmg * (0.35 + 0.65 * k)));
            e.m_20254_(FIRE_SECONDS);
            // Horizontal push points away from the blast point with strength 0.9k, plus an upward
            // 0.35k, so entities at the edge get no push.
            Vec3 kv = e.m_20182_().m_82546_(at).m_82541_().m_82490_(0.9 * k);
            e.m_5997_(kv.f_82479_, 0.35 * k, kv.f_82481_);
            e.f_19864_ = true;
        }
        drawBlast(sl, at, r);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.6F, 0.75F);
    }

    /** 爆炸特效。 */
    private static void drawBlast(ServerLevel sl, Vec3 at, double r) {
        // 中心爆炸
        sl.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        // 范围内随机散布火焰
        for (int i = 0; i < 70; i++) {
            double th = RANDOM.m_188500_() * Math.PI * 2;
            // The distance is uniform in [0, r), not in area, so the flames cluster more densely
            // near the centre.
            double ph = RANDOM.m_188500_() * r; // 水平距中心
            double x = at.f_82479_ + Math.cos(th) * ph, z = at.f_82481_ + Math.sin(th) * ph;
            double y = at.f_82480_ + RANDOM.m_188500_() * 2.2; // 离地 0 ~ 2.2 格
            sl.m_8767_(ParticleTypes.f_123744_, x, y, z, 3, 0.1, 0.35, 0.1, 0.03);
            sl.m_8767_(ParticleTypes.f_123745_, x, y, z, 1, 0.1, 0.3, 0.1, 0.02);
        }
        // 外圈粒子环
        for (int i = 0; i < 48; i++) {
            // 48 points spaced 7.5 degrees apart on a circle of radius r, marking the blast edge.
            double angle = 2 * Math.PI * i / 48;
            sl.m_8767_(ParticleTypes.f_123756_, at.f_82479_ + Math.cos(angle) * r, at.f_82480_ + 0.15,
                    at.f_82481_ + Math.sin(angle) * r, 1, 0, 0, 0, 0);
        }
        // 中心升腾粒子
        sl.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 20, r * 0.5, 0.6, r * 0.5, 0.02);
    }

    /** 登出清理。 */
    public static void clear(UUID playerId) {
        // A pending charge or bolts still in flight are discarded here without exploding.
        CHARGING.remove(playerId);
        FLYING.remove(playerId);
    }

    /** HUD 百分比。 */
    public static int flamePercent(Player player) {
        return AdaptationManager.percent(FlameStrike.flameProgress(AdaptationManager.data(player)));
    }
}
