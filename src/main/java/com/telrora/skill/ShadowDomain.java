/*
 * Runs a player-cast area skill on the server. A charge counter fills tick by tick, and cast()
 * turns a full charge into a domain instance kept per owner. Each server tick does three things in
 * batches: it spreads ink, or for a closed domain it builds a spherical wall, hollows the interior
 * and lays a floor; it then pins, executes and auto-attacks enemies and keeps shadow soldiers; and
 * it closes the domain once the owner is gone or outside. Each changed block is stored with its
 * first-seen state. After close, finish() hands the instance to tickCollapse(), which restores
 * those blocks under a per-tick budget shared by all collapsing domains. Where two domains
 * overlap, record() and tickCollapse() pass recorded states between them, so a shared cell goes
 * back to its state from before either domain.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.TelroraOptions;
import com.telrora.block.ShadowInkBlock;
import com.telrora.entity.DomainSpineEntity;
import com.telrora.entity.ShadowSoldier;
import com.telrora.handler.WheelHandler;
import com.telrora.network.TelroraNetwork;
import com.telrora.registry.ModBlocks;
import com.telrora.registry.ModEntities;
import com.telrora.registry.ModParticles;
import com.telrora.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 影之领域。
 *
 * <p>蓄力满后展开。未解锁时为「不完全体」: 在半径 {@value #RADIUS} 格内的地表泼墨;
 * 解锁后为闭合领域: 铺出球壳墙、掏空内腔并铺地板, 之后钉住域内敌人、处决弱敌、
 * 召唤影兵并自动施放招式。
 *
 * <p>领域期间改动的方块都记下原状, 关域后分帧还原 ({@link #RESTORE_PER_TICK} 格/tick)。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShadowDomain {

    /**
     * Grade values stored in Instance.grade; closed() compares against LEVEL_CLOSED, and every
     * other value is handled as the incomplete form.
     */
    public static final int LEVEL_INCOMPLETE = 0;
    public static final int LEVEL_CLOSED = 1;
    private static final int UNLOCK_MIN = 15;
    private static final int UNLOCK_MAX = 20;
    /** 不完全体的半径。 */
    public static final double RADIUS = 40.0;
    private static final double CLOSED_RADIUS_DEFAULT = 20.0;
    /** 泼墨柱上下各多扫的格数。 */
    private static final int PAINT_MARGIN = 2;
    /**
     * All six faces; paintColumn offers each of them to the ink block for every painted cell.
     */
    private static final Direction[] FACES = Direction.values();

    /** 展开所需的蓄力 tick 数。 */
    private static final int CHARGE_TICKS = 36;
    /** 蓄力期间影响周围生灵的半径。 */
    private static final double CHARGE_RADIUS = 16.0;
    /** 蓄力期间施加的减速/失明持续时间。 */
    private static final int CHARGE_EFFECT_TICKS = 40;
    /** 蓄力效果补刷周期。 */
    private static final int CHARGE_REFRESH = 10;
    /** 玩家 UUID -> 已蓄力的 tick 数。 */
    private static final Map<UUID, Integer> CHARGING = new HashMap<>();

    /** 域主 UUID -> 生效中的领域。 */
    private static final Map<UUID, Instance> ACTIVE = new HashMap<>();

    /**
     * 已关闭、仍在分帧还原方块的领域。与 {@link #ACTIVE} 并存: 域主可立刻再展开新领域,
     * 旧领域的还原照常进行。服务器关停 ({@link #onStopping}) 时一次还原完。
     */
    private static final List<Instance> COLLAPSING = new ArrayList<>();

    /** 自动施放间隔 (tick)。 */
    private static final int AUTO_INTERVAL = 5;

    /**
     * Only static state and static methods; no instance is ever created.
     */
    private ShadowDomain() {
    }

    /** 一个生效中的领域。 */
    private static final class Instance {
        /**
         * Level the domain was cast in; other instances, entities and the owner are compared
         * against it by reference before any distance test.
         */
        final ServerLevel level;
        final UUID ownerId;
        /**
         * Player position at cast time, not the grounded spine position. It is the center for
         * inside(), enemiesOf(), protects(), the drop point and the lift height in
         * liftIntoField().
         */
        final double x, y, z;
        /**
         * Used in finish() to look the spine entity up again and remove it.
         */
        final UUID spineId;   
        /**
         * LEVEL_CLOSED or LEVEL_INCOMPLETE; it selects the shell/carve/floor path in onServerTick
         * and enables every combat effect.
         */
        final int grade;
        /**
         * Horizontal radius of the cylinder used by inside() and protects(), and the outer radius
         * of the shell; 40 for the incomplete form, the player setting for a closed one.
         */
        final double radius;
        /** 每次展开随机选的伤害招式, 优先选未学会的。 */
        final BladeAbilities.Ability granted;
        /**
         * Keeps growing across auto-casts and is taken modulo the current pool size, so the
         * rotation continues even if the pool changes.
         */
        int autoCursor;
        /**
         * Counts ticks with enemies present; it resets to zero whenever the domain is empty of
         * enemies.
         */
        int autoTimer;

        /**
         * Ticks since the cast, incremented once per server tick before anything else. It drives
         * INK_DELAY, SOLDIER_DELAY, the periodic effects and, in finish(), the burnout length.
         */
        int age;
        /** 延迟 {@link #INK_DELAY} tick 后才开始铺设。 */
        boolean started;

        /** 泼上墨的格子, 关域时清除。 */
        final Set<BlockPos> ink = new LinkedHashSet<>();
        /**
         * Ink columns sorted by distance from the center; paintBatch walks them with cursor.
         * finish() clears the list so a collapsing instance does no more painting.
         */
        final List<BlockPos> pending = new ArrayList<>();
        int cursor;
        /**
         * Set once the ink queue is built. For a closed domain this only happens after carving and
         * flooring finish, which keeps ink from being painted into cells that are about to be
         * carved.
         */
        boolean queued;
        
        // 闭合领域的球壳
        final List<BlockPos> shellPending = new ArrayList<>();
        /**
         * Index of the next shell cell; the shell is complete once this reaches
         * shellPending.size().
         */
        int shellCursor;
        /** 内腔切削游标 (跑完置 carved)。 */
        int carveCursor;
        boolean carved;
        /** 地板铺设游标 (跑完置 floored)。 */
        int floorCursor;
        boolean floored;

        /** 被改动格子的原方块 (首次记录为准), 关域时还原。 */
        final Map<BlockPos, BlockState> placed = new HashMap<>();
        /** 关域分帧还原游标。 */
        Iterator<BlockPos> inkCursor;
        /**
         * Both cursors are created in finish() and read by tickCollapse(). The ink set and placed
         * map must not change while they iterate, and nothing adds to either once the instance has
         * left ACTIVE.
         */
        Iterator<Map.Entry<BlockPos, BlockState>> blockCursor;

        /** 召出的影兵。 */
        final List<UUID> soldiers = new ArrayList<>();
        /**
         * Age at which the next soldier may spawn. It starts at 0, so the first spawn happens as
         * soon as the delay and formed() allow it.
         */
        int nextSoldier;

        /**
         * Copies of loot captured by onDrops while the domain is closed, dropped at the center in
         * finish().
         */
        final List<ItemStack> drops = new ArrayList<>();

        Instance(ServerLevel level, UUID ownerId, Vec3 ignition, UUID spineId,
                 int grade, double radius) {
            this.level = level;
            this.ownerId = ownerId;
            this.x = ignition.f_82479_;
            this.y = ignition.f_82480_;
            this.z = ignition.f_82481_;
            this.spineId = spineId;
            this.grade = grade;
            this.radius = radius;
            // Chosen once, when the instance is built, so the granted ability stays the same for
            // the life of this domain.
            this.granted = pickGranted(level, ownerId);
        }

        /** 从尚未学会的伤害招式里随机选一个; 全部学会时从整个池里选。 */
        private static BladeAbilities.Ability pickGranted(ServerLevel level, UUID ownerId) {
            // With no server or owner online, no ability is granted; granted() and autoPool() then
            // work with null.
            if (level.m_7654_() == null) return null;
            var owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null) return null;
            List<BladeAbilities.Ability> unknown = new ArrayList<>();
            for (var ab : BladeAbilities.DAMAGE_POOL) {
                if (!BladeAbilities.learned(owner).contains(ab)) unknown.add(ab);
            }
            // Example: with a pool of four where the owner knows two, one of the other two is
            // picked; if all four are known, any of the four can be picked.
            List<BladeAbilities.Ability> pool = unknown.isEmpty()
                    ? BladeAbilities.DAMAGE_POOL : unknown;
            // The level's random source supplies an index in [0, pool.size()).
            return pool.get(level.f_46441_.m_188503_(pool.size()));
        }

        boolean closed() {
            return grade == LEVEL_CLOSED;
        }

        BlockPos center() {
            // Block containing the ignition point; the shell, carve, floor and ink height ranges
            // are measured from this cell.
            return BlockPos.m_274561_(x, y, z);
        }

        /** 内腔边界: 球面向内一格, 墙体厚 1 格。 */
        double inner() {
            // Cells with squared distance in [inner², radius²] form the shell. Carving and
            // flooring only touch cells strictly below inner². With radius 20 the shell covers 361
            // to 400.
            return radius - 1.0;
        }

        /** 包围盒边长 (奇数, 中心柱在正中)。 */
        int side() {
            // Radius 20 gives side 41; a fractional radius rounds up first, so 20.5 gives 43.
            return 2 * Mth.m_14165_(radius) + 1;
        }
    }

    // ─── 入口 ────────────────────────────────────────────────────────────

    /** 蓄力开关: 开始时记上蓄力计时, 停止时清除。 */
    public static void onCharge(ServerPlayer player, boolean on) {
        if (on) {
            // putIfAbsent keeps an existing count, so a repeated start signal does not reset the
            // charge.
            CHARGING.putIfAbsent(player.m_20148_(), 0);
        } else {
            CHARGING.remove(player.m_20148_());
        }
    }

    /** 蓄力中受伤即中断。 */
    @SubscribeEvent
    public static void onChargingHurt(LivingHurtEvent event) {
        // Only the server keeps the charge map, so client-side hurt events are ignored.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // remove() returns null when the player was not charging; only a real interruption sends
        // the message.
        if (CHARGING.remove(player.m_20148_()) == null) return;   
        player.m_5661_(Component.m_237115_("chat.telrora.domain.interrupted"), true);
    }

    /** 蓄力计时: 每 {@link #CHARGE_REFRESH} tick 让周围非玩家生灵减速并失明。 */
    private static void tickCharging(MinecraftServer server) {
        if (CHARGING.isEmpty()) return;
        var it = CHARGING.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
            if (player == null || player.m_213877_() || player.m_21224_()) {
                it.remove();
                continue;
            }
            // The count keeps rising past CHARGE_TICKS until cast() or a stop signal removes it,
            // so a full charge can be held.
            int t = e.getValue() + 1;
            e.setValue(t);
            
            // Effects are applied on counts 1, 11, 21, … Each effect lasts 40 ticks and is
            // refreshed every 10, so nearby creatures stay slowed and blinded without gaps for as
            // long as the charge lasts.
            if (t % CHARGE_REFRESH != 1) continue;
            
            AABB box = player.m_20191_().m_82400_(CHARGE_RADIUS);
            for (var le : player.m_9236_().m_45976_(LivingEntity.class, box)) {
                if (le instanceof Player) continue;
                // Amplifier 1 is the second slowness level; blindness uses amplifier 0.
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, CHARGE_EFFECT_TICKS, 1, false, false, false));
                le.m_7292_(new MobEffectInstance(MobEffects.f_19610_, CHARGE_EFFECT_TICKS, 0, false, false, false));
            }
        }
    }

    /**
     * 施放领域; 返回是否成功。
     *
     * <p>领域已开启时再次施放则关闭它。蓄力不足、力竭中或没有法轮时拒绝展开。
     */
    public static boolean cast(ServerPlayer player) {
        UUID id = player.m_20148_();
        // 再次施放 = 关闭领域
        if (ACTIVE.containsKey(id)) {
            CHARGING.remove(id);
            // The owner is looked up again through the player list; release() returns early on
            // null.
            release(player.m_20194_().m_6846_().m_11259_(id), false);
            return true;
        }
        Integer t = CHARGING.get(id);
        // Example: with CHARGE_TICKS 36, a count of 35 is refused and 36 or more passes.
        if (t == null || t < CHARGE_TICKS) {
            player.m_5661_(Component.m_237115_("chat.telrora.domain.charge"), true);
            return false;
        }
        
        if (TechniqueBurnout.active(player)) {
            player.m_5661_(Component.m_237115_("chat.telrora.domain.burnout"), true);
            return false;
        }
        if (!WheelHandler.hasWheel(player)) {
            player.m_5661_(Component.m_237115_("chat.telrora.domain.need_wheel"), true);
            return false;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;
        // The charge is consumed only after every check passes; a refusal for burnout or a missing
        // wheel leaves the built-up charge in place.
        CHARGING.remove(id);

        boolean closed = TelroraOptions.domainUnlocked(player);
        var ignition = player.m_20182_();

        // 领域主干立在玩家脚下的地面
        DomainSpineEntity shaft = new DomainSpineEntity(player, groundAnchor(level, player));
        // The spine stands on the ground below the player, while the domain center stays at the
        // player's own position.
        level.m_7967_(shaft);

        // 解锁后为闭合领域, 半径取玩家设置; 否则为不完全体
        double openingRadius = closed ? TelroraOptions.domainRadius(player) : RADIUS;

        // Keyed by owner UUID, so each player can have at most one active domain; an older one may
        // still be in COLLAPSING.
        ACTIVE.put(id, new Instance(level, id, ignition, shaft.m_20148_(),
                closed ? LEVEL_CLOSED : LEVEL_INCOMPLETE, openingRadius));
        // The cost is booked at cast; the burnout itself starts in finish() with the domain's age.
        TechniqueBurnout.owe(player);

        // Every server player in a cube of the opening radius around the ignition point is
        // blinded, the caster included.
        blindAndBoom(level, ignition, openingRadius);
        // 通知客户端领域已展开
        TelroraNetwork.sendDomainSync(player, true);

        TelroraOptions.addDomainCast(player);
        AdaptationManager.syncHud(player, AdaptationManager.data(player));
        player.m_5661_(Component.m_237115_(closed
                        ? "chat.telrora.domain.open.closed" : "chat.telrora.domain.open"),
                true);
        return true;
    }

    /** 展开时让范围内的玩家短暂失明, 并在他们身边播放领域音效。 */
    private static void blindAndBoom(ServerLevel level, Vec3 at, double radius) {
        // A cube of side 2·radius, so players in the corners beyond the circle are affected too.
        AABB box = new AABB(at, at).m_82400_(radius);
        for (ServerPlayer player : level.m_45976_(ServerPlayer.class, box)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, BLIND_TICKS, 0, false, false, false));
            // Played with no excluded player at each listener's own position, so each one hears it
            // at full volume wherever they stand in the box.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.SHADOW_DOMAIN.get(), SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    /** 主干落点: 玩家所在柱的地面高度。 */
    private static Vec3 groundAnchor(ServerLevel level, Player player) {
        double x = player.m_20185_(), z = player.m_20189_();
        // Only the height is snapped to a block; x and z keep the player's exact position.
        return new Vec3(x, groundY(level,
                BlockPos.m_274561_(x, player.m_20186_(), z)), z);
    }

    /**
     * 从 y+2 向下扫到 y-4, 返回第一个自身无碰撞、下方有碰撞的格子高度;
     * 找不到时返回原高度。用碰撞形状判断, 草这类植被不算地面。
     */
    private static int groundY(ServerLevel level, BlockPos column) {
        // Seven cells from y+2 down to y−4. Example: a player standing on stone at y 64 finds y 64
        // (empty cell, solid below) before reaching lower cells.
        for (int dy = 2; dy >= -4; dy--) {
            BlockPos p = column.m_7918_(0, dy, 0);
            // Cells outside the build height are skipped, not treated as air.
            if (level.m_151570_(p)) continue;
            BlockState state = level.m_8055_(p);
            if (!state.m_60812_(level, p).m_83281_()) continue;
            BlockPos below = p.m_7495_();
            if (level.m_8055_(below).m_60812_(level, below).m_83281_()) continue;
            return p.m_123342_();
        }
        // Falls back to the column's own height when nothing in range qualifies, for example when
        // the player is mid-air more than four blocks above ground.
        return column.m_123342_();
    }

    // ─── 还原 ────────────────────────────────────────────────────────────

    /** 关闭玩家的领域; {@code silent} 为 false 时提示玩家。 */
    private static void release(ServerPlayer player, boolean silent) {
        if (player == null) return;
        // Removing from ACTIVE first means a second release, or the tick loop, cannot finish the
        // same instance twice.
        Instance inst = ACTIVE.remove(player.m_20148_());
        if (inst == null) return;
        finish(inst, player);
        if (!silent) {
            player.m_5661_(Component.m_237115_("chat.telrora.domain.close"), true);
        }
    }

    /**
     * 关域收尾: 移除主干与影兵, 掉落缴获, 让域主进入力竭, 然后把领域交给
     * {@link #tickCollapse} 分帧还原方块。
     */
    private static void finish(Instance inst, ServerPlayer owner) {
        var shaft = inst.level.m_8791_(inst.spineId);
        // The spine may already be gone, for instance in an unloaded chunk, so a missing entity is
        // skipped.
        if (shaft != null) shaft.m_146870_();
        // 影兵随领域一起撤
        for (UUID sid : inst.soldiers) {
            var se = inst.level.m_8791_(sid);
            if (se != null) se.m_146870_();
        }
        // Cleared after removal so a later prune in tickSoldiers has nothing left to look up.
        inst.soldiers.clear();
        // 域内缴获在领域中心落地
        for (ItemStack s : inst.drops) {
            if (s.m_41619_()) continue;
            ItemEntity drop = new ItemEntity(
                    inst.level, inst.x, inst.y + 0.5, inst.z, s);
            inst.level.m_7967_(drop);
        }
        inst.drops.clear();
        if (owner != null) {
            // 力竭时长按领域持续时间计
            TechniqueBurnout.start(owner, inst.age);
            TelroraNetwork.sendDomainSync(owner, false);
            AdaptationManager.syncHud(owner, AdaptationManager.data(owner));
        }
        // 还原队列:
        inst.pending.clear();
        inst.shellPending.clear();
        inst.inkCursor = inst.ink.iterator();
        inst.blockCursor = inst.placed.entrySet().iterator();
        // The instance is already out of ACTIVE (release and the tick loop remove it), so from
        // here protects() no longer counts its area.
        COLLAPSING.add(inst);
    }

    /** 分帧还原: 先清墨, 再把记录的原方块放回去。 */
    private static void tickCollapse() {
        if (COLLAPSING.isEmpty()) return;
        // One budget covers all collapsing domains in list order; an earlier domain can use it all
        // and leave later ones waiting for the next tick.
        int budget = RESTORE_PER_TICK;
        var it = COLLAPSING.iterator();
        while (it.hasNext()) {
            Instance inst = it.next();
            // Example: with 5,000 ink cells, the first tick clears 3,000 and the second clears the
            // last 2,000, then spends its remaining 1,000 on block restoration.
            while (budget > 0 && inst.inkCursor.hasNext()) {
                BlockPos p = inst.inkCursor.next();
                budget--;
                // 仍在生效领域范围内的不动
                if (inst.level.m_8055_(p).m_60713_(ModBlocks.SHADOW_INK.get())
                        && !protects(inst.level, p)) {
                    inst.level.m_7471_(p, false);
                }
            }
            // Blocks are restored only after every ink cell has been handled, so the two phases
            // never interleave for one domain.
            if (inst.inkCursor.hasNext()) continue;
            inst.ink.clear();
            while (budget > 0 && inst.blockCursor.hasNext()) {
                var e = inst.blockCursor.next();
                budget--;
                BlockPos p = e.getKey();
                // 只还原仍是空气、领域墙或墨的格子
                BlockState now = inst.level.m_8055_(p);
                // A cell the world has since filled with anything else, such as a block a player
                // placed, is left as it is and its record is dropped.
                if (!now.m_60795_() && !now.m_60713_(ModBlocks.DOMAIN_WALL.get())
                        && !now.m_60713_(ModBlocks.SHADOW_INK.get())) {
                    continue;
                }
                if (protects(inst.level, p)) {
                    // 仍在生效领域范围内的不动: 原方块交给同维度生效中的领域, 由它们关域时还原
                    for (Instance other : ACTIVE.values()) {
                        // record() uses putIfAbsent, so an active domain that already holds a
                        // state for this cell keeps its own.
                        if (other.level == inst.level) record(other, p, e.getValue());
                    }
                    continue;
                }
                // Restored with the batch flags used for carving, not the flag 3 used when the
                // shell was placed.
                inst.level.m_7731_(p, e.getValue(), MASS_FLAGS);
            }
            // The instance leaves the list only when both cursors are exhausted; otherwise the
            // next tick resumes where this one stopped.
            if (!inst.inkCursor.hasNext() && !inst.blockCursor.hasNext()) {
                inst.placed.clear();
                it.remove();
            }
        }
    }

    // ─── 判定 ────────────────────────────────────────────────────────────

    /** 记下原方块 (首次记录为准)。 */
    private static void record(Instance inst, BlockPos pos, BlockState original) {
        // An immutable copy, because callers may pass mutable positions and the key must not
        // change inside the map.
        BlockPos key = pos.m_7949_();
        // 空气或领域墙可能是另一个领域 (生效中或还原中) 留下的, 以它记下的原方块为准
        if (original.m_60795_() || original.m_60713_(ModBlocks.DOMAIN_WALL.get())) {
            List<Instance> others = new ArrayList<>(ACTIVE.values());
            others.addAll(COLLAPSING);
            for (Instance other : others) {
                // The instance itself is in ACTIVE when called from the batch methods; a key it
                // already holds is never replaced, because of putIfAbsent below.
                if (other.level == inst.level) original = other.placed.getOrDefault(key, original);
            }
        }
        // The first record wins, so a cell changed several times goes back to the state it had
        // before this domain touched it.
        inst.placed.putIfAbsent(key, original);
    }

    /** 实体是否在任一生效领域内。 */
    public static boolean inDomain(LivingEntity entity) {
        if (ACTIVE.isEmpty()) return false;
        for (Instance inst : ACTIVE.values()) {
            if (inside(inst, entity)) return true;
        }
        return false;
    }

    private static boolean inside(Instance inst, Entity e) {
        if (inst.level != e.m_9236_()) return false;
        
        // A vertical band of 24 blocks either way, plus the horizontal circle below; together they
        // make a cylinder, not a sphere.
        if (Math.abs(e.m_20186_() - inst.y) > 24.0) return false;
        double dx = e.m_20185_() - inst.x, dz = e.m_20189_() - inst.z;
        return dx * dx + dz * dz <= inst.radius * inst.radius;
    }

    /** 玩家自己展开的闭合领域, 没有则为 null。 */
    private static Instance ownClosed(ServerPlayer player) {
        Instance inst = ACTIVE.get(player.m_20148_());
        // Only a closed domain the player cast counts; standing in someone else's domain does not.
        return inst != null && inst.closed() ? inst : null;
    }

    /** 让域主转向域内最近的敌人。返回是否找到目标。 */
    public static boolean aimAt(ServerPlayer player) {
        LivingEntity target = aimTarget(player);
        if (target == null) return false;
        var dir = target.m_146892_().m_82546_(player.m_146892_());
        // Degrees from atan2(dz, dx) minus 90 give the game's yaw. Example: a target straight
        // along +z gives atan2(1, 0) = 90°, so yaw 0.
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180.0 / Math.PI)) - 90.0F;
        // Pitch is negative when the target is higher, since the game's pitch points down when
        // positive.
        float pitch = (float) -(Mth.m_14136_(dir.f_82480_,
                Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * (180.0 / Math.PI));
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        // The head rotation is set to the same yaw so the head and body face the target together.
        player.m_5616_(yaw);
        return true;
    }

    private static boolean inAnyClosed(ServerPlayer player) {
        for (Instance inst : ACTIVE.values()) {
            // Any closed domain counts, including ones cast by other players.
            if (inst.closed() && inside(inst, player)) return true;
        }
        return false;
    }

    // ─── 闭合领域赋能 ────────────────────────────────────────────────────

    /** 玩家是否正展开着自己的闭合领域。 */
    public static boolean empowers(Player player) {
        // Non-server players, for example on the client, are never empowered.
        return player instanceof ServerPlayer sp && ownClosed(sp) != null;
    }

    /** 领域赠予的招式 (仅闭合领域期间)。 */
    @org.jetbrains.annotations.Nullable
    public static BladeAbilities.Ability granted(Player player) {
        if (!(player instanceof ServerPlayer sp)) return null;
        Instance inst = ownClosed(sp);
        return inst == null ? null : inst.granted;
    }

    /** 闭合领域内离域主最近的敌人。 */
    @org.jetbrains.annotations.Nullable
    public static LivingEntity aimTarget(ServerPlayer player) {
        Instance inst = ownClosed(player);
        if (inst == null) return null;
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // Distances are squared; only the ordering matters, so no square root is taken.
        for (LivingEntity e : enemiesOf(inst, player)) {
            double d = e.m_20280_(player);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /** 自动施放池: 已学会的伤害招式加上领域赠予的招式。 */
    private static List<BladeAbilities.Ability> autoPool(Instance inst, ServerPlayer owner) {
        List<BladeAbilities.Ability> known = BladeAbilities.learned(owner);
        List<BladeAbilities.Ability> out = new ArrayList<>();
        for (var ab : BladeAbilities.DAMAGE_POOL) {
            // The order follows DAMAGE_POOL; the granted ability is included even when it is not
            // learned.
            if (known.contains(ab) || ab == inst.granted) out.add(ab);
        }
        return out;
    }

    /** 域内有敌人时每 {@link #AUTO_INTERVAL} tick 轮流自动施放一个招式。 */
    private static void tickAutoCast(Instance inst, ServerPlayer owner) {
        // Enemies are searched every tick so the timer resets as soon as the area is clear.
        if (enemiesOf(inst, owner).isEmpty()) {   // 无敌人时重置计时
            inst.autoTimer = 0;
            return;
        }
        // With AUTO_INTERVAL 5, the timer reaches 5 on the fifth tick with enemies present, casts,
        // and starts again from zero.
        if (++inst.autoTimer < AUTO_INTERVAL) return;
        inst.autoTimer = 0;
        List<BladeAbilities.Ability> pool = autoPool(inst, owner);
        if (pool.isEmpty()) return;
        // 按顺序轮流选取
        BladeAbilities.Ability pick = pool.get(inst.autoCursor++ % pool.size());
        // Two abilities go through their own entry points; every other one goes through the shared
        // auto cast with the flag set.
        switch (pick) {
            case SHRINE -> MalevolentShrine.slashAll(owner);
            case ANTI_GRAVITY -> AntiGravity.cast(owner, true);   
            default -> BladeAbilities.castAuto(owner, pick, true);
        }
    }

    // ─── 敌人判定 ────────────────────────────────────────────────────────

    private static boolean isEnemy(LivingEntity e, ServerPlayer owner) {
        if (e == owner) return false;
        if (e instanceof ShadowSoldier) return false;        
        // Only mobs count. Players, armor stands and other non-mob living entities are never
        // enemies, so they are neither pinned nor attacked.
        if (!(e instanceof Mob)) return false;   
        if (e instanceof TamableAnimal tame
                && tame.m_21824_() && tame.m_269323_() == owner) return false;
        return true;
    }

    /** 领域内的敌人。 */
    private static List<LivingEntity> enemiesOf(Instance inst, ServerPlayer owner) {
        if (owner == null) return List.of();
        // The box is a cheap first filter; inside() then cuts it down to the cylinder.
        AABB box = new AABB(inst.x - inst.radius, inst.y - 24, inst.z - inst.radius,
                inst.x + inst.radius, inst.y + 24, inst.z + inst.radius);
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : inst.level.m_45976_(LivingEntity.class, box)) {
            if (!inside(inst, e)) continue;
            if (!isEnemy(e, owner)) continue;
            out.add(e);
        }
        return out;
    }

    // ─── 控场 ────────────────────────────────────────────────────────────

    /** 清掉水平速度与上升速度, 把敌人钉在原地 (下落不拦)。 */
    private static void holdInPlace(LivingEntity e) {
        Vec3 v = e.m_20184_();
        // Nothing is set when the mob is already still or only falling, which avoids writing its
        // motion every time.
        if (v.m_165925_() > 0 || v.f_82480_ > 0) {
            // Horizontal motion and upward motion go to zero while a fall keeps its speed, so
            // pinned mobs can still land.
            e.m_20334_(0, v.f_82480_ < 0 ? v.f_82480_ : 0, 0);
        }
    }

    /** 弱敌处决: 生命低于阈值的敌人沉入影中。 */
    private static void banishWeak(Instance inst, ServerPlayer owner) {
        for (LivingEntity e : enemiesOf(inst, owner)) {
            // A fixed health cutoff of 100, so most ordinary mobs fall below it while stronger
            // ones are left to the other attacks.
            if (e.m_21223_() >= BANISH_HEALTH) continue;
            sinkFx(inst, e);
            // The invulnerability timer is cleared so the hit lands even right after other damage.
            e.f_19802_ = 0;
            e.m_6469_(inst.level.m_269111_().m_269425_(), Float.MAX_VALUE);
        }
    }

    private static void sinkFx(Instance inst, LivingEntity e) {
        double x = e.m_20185_(), y = e.m_20186_(), z = e.m_20189_();
        // Particle counts and spreads are flat on y, drawing a ripple at foot level under the
        // sinking mob.
        inst.level.m_8767_(ModParticles.SHADOW_RIPPLE.get(), x, y + 0.06, z,
                4, 0.6, 0.0, 0.6, 0.0);
        inst.level.m_8767_(ModParticles.SHADOW_SPLAT.get(), x, y + 0.04, z,
                12, 0.7, 0.0, 0.7, 0.05);
        inst.level.m_8767_(ModParticles.SHADOW_DROPLET.get(), x, y + 0.4, z,
                10, 0.5, 0.1, 0.5, 0.3);
        inst.level.m_6263_(null, x, y, z, ModSounds.SHADOW_DIVE.get(),
                SoundSource.PLAYERS, 0.7F, 1.2F);
    }

    // ─── 砍必中 ─────────────────────────────────────────────────────────

    /**
     * 砍必中: 闭合领域内挥刀时, 直接对最近的敌人造成一次攻击伤害。
     * 返回是否命中。
     */
    public static boolean sureHitOnSwing(ServerPlayer player) {
        Instance inst = ownClosed(player);
        if (inst == null) return false;
        List<LivingEntity> pool = enemiesOf(inst, player);
        if (pool.isEmpty()) return false;
        // The player itself marks "nothing found yet"; the check below catches the case where no
        // enemy was closer than Double.MAX_VALUE.
        LivingEntity best = player;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : pool) {
            double d = e.m_20280_(player);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        if (best == player) return false;
        // Uses the player's current attack damage attribute, so weapon and effect bonuses apply,
        // but no cooldown or crit scaling.
        float dmg = (float) player.m_21133_(Attributes.f_22281_);
        best.f_19802_ = 0;        // 清掉无敌帧, 保证命中
        // A player attack source, so the hit is credited to the owner.
        best.m_6469_(inst.level.m_269111_().m_269075_(player), dmg);
        inst.level.m_8767_(ModParticles.SHADOW_SPLAT.get(), best.m_20185_(),
                best.m_20186_() + best.m_20206_() * 0.5, best.m_20189_(), 8, 0.3, 0.3, 0.3, 0.05);
        return true;
    }

    // ─── 事件 ────────────────────────────────────────────────────────────

    /** 非创造模式玩家在闭合领域内不能破坏方块。 */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (player.m_7500_()) return;
        // Cancelled anywhere inside any closed domain, including one cast by another player and
        // cells outside the sphere but within the cylinder.
        if (inAnyClosed(player)) event.setCanceled(true);
    }

    /** 缴获: 闭合领域内的掉落物先存起来, 关域时落地。上限 {@value #DROP_CAP} 件。 */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        for (Instance inst : ACTIVE.values()) {
            // The first closed domain containing the dead entity takes the loot; other domains at
            // the same spot get nothing.
            if (!inst.closed() || !inside(inst, event.getEntity())) continue;
            // The cap is checked before adding, so one event can push the store past 256. Example:
            // 255 stored plus a 3-item drop gives 258.
            if (inst.drops.size() >= DROP_CAP) return;   // 溢出如常掉落
            for (ItemEntity item : event.getDrops()) {
                // Copies are stored because the item entities of the event are thrown away once
                // the drops are cleared and the event is cancelled.
                inst.drops.add(item.m_32055_().m_41777_());
            }
            event.getDrops().clear();
            event.setCanceled(true);
            return;
        }
    }

    /**
     * 每 tick 推进蓄力、还原与各生效领域的铺设和效果;
     * 域主离线、换维度或走出范围时关域。
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) return;
        tickCharging(event.getServer());
        // Restoration runs before active domains, so cells that were just handed over in record()
        // are already in place for this tick's work.
        tickCollapse();
        if (ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Instance>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Instance inst = it.next().getValue();
            // Age increases before anything reads it, so the first tick after a cast sees age 1.
            inst.age++;
            ServerPlayer owner = inst.level.m_7654_() == null ? null
                    : inst.level.m_7654_().m_6846_().m_11259_(inst.ownerId);
            // Example: with INK_DELAY 12, work starts on the twelfth tick after the cast, after
            // the blindness and sound have played.
            if (!inst.started && inst.age >= INK_DELAY) {
                inst.started = true;
                if (inst.closed()) {
                    buildShellQueue(inst);
                } else {
                    buildQueue(inst);
                    inst.queued = true;
                }
                inst.level.m_8767_(ModParticles.SHADOW_RIPPLE.get(), inst.x, inst.y + 0.06, inst.z,
                        30, 6.0, 0.0, 6.0, 0.0);
            }
            if (inst.started) {
                // The shell fills at its own rate in parallel with carving; the ink queue waits
                // only for carve and floor, not for the shell.
                if (inst.shellCursor < inst.shellPending.size()) paintShellBatch(inst);
                // 闭合领域: 先掏空内腔, 再铺地板, 最后泼墨
                if (inst.closed()) {
                    carveBatch(inst);
                    // The floor is laid only after the whole interior has been carved, so carving
                    // cannot take out a fresh floor cell.
                    if (inst.carved) floorBatch(inst);
                    if (inst.carved && inst.floored && !inst.queued) {
                        buildQueue(inst);
                        inst.queued = true;
                    }
                }
                if (inst.queued && inst.cursor < inst.pending.size()) paintBatch(inst);
            }
            // Every other tick, enemies lose their horizontal and upward motion.
            if (inst.closed() && owner != null && inst.age % 2 == 0) {
                for (LivingEntity enemy : enemiesOf(inst, owner)) {
                    holdInPlace(enemy);
                }
            }
            // Every 20 ticks, weak enemies are executed; this does not wait for the domain to be
            // formed.
            if (inst.closed() && owner != null && inst.age % BANISH_INTERVAL == 0) {
                banishWeak(inst, owner);
            }
            // Every 10 ticks, and only once the shell, carve and floor are done, creatures below
            // the center height are lifted back up.
            if (inst.closed() && owner != null && formed(inst) && inst.age % 10 == 0) {
                liftIntoField(inst);
            }
            if (inst.closed() && owner != null) {
                tickSoldiers(inst, owner);
            }
            // Auto casting waits for INK_DELAY but not for formed(), unlike soldiers and lifting.
            if (inst.closed() && owner != null && inst.started) {
                tickAutoCast(inst, owner);
            }
            // The owner must still be online and in the same level, and inside the cylinder;
            // otherwise the domain closes.
            boolean present = owner != null && owner.m_9236_() == inst.level;
            if (present && inside(inst, owner)) continue;
            // finish() is called directly, not release(), because release() removes from ACTIVE
            // and would break this iterator; it.remove() below does that step instead.
            finish(inst, owner);
            if (owner != null) {
                owner.m_5661_(Component.m_237115_("chat.telrora.domain.close"), true);
            }
            it.remove();
        }
    }

    /**
     * 关停时 (世界保存之前) 收起所有领域: 缴获落地, 改动的方块全部还原。
     * 域主按离线处理, 下次登录时照常力竭。
     */
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // No owner is passed, so no burnout or client sync happens here, only cleanup and handing
        // over to collapse.
        for (Instance inst : ACTIVE.values()) finish(inst, null);
        ACTIVE.clear();
        while (!COLLAPSING.isEmpty()) tickCollapse();
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // All state here is static and would otherwise carry into a server started next in the
        // same process. onStopping has already restored every block and dropped the spoils.
        ACTIVE.clear();
        // Clearing COLLAPSING here drops nothing, since onStopping has already emptied it.
        COLLAPSING.clear();
        CHARGING.clear();
    }

    // ─── 铺设 ────────────────────────────────────────────────────────────

    /** 分帧预算: 泼墨 (柱) / 球壳 (格)。 */
    private static final int INK_COLUMNS_PER_TICK = 20;
    /**
     * Example: a radius-20 shell holds about 4,800 cells; at 200 a tick it takes about 24 ticks.
     */
    private static final int SHELL_PER_TICK = 200;
    /** 展开时的失明时长。 */
    private static final int BLIND_TICKS = 34;
    /** 展开后延迟多少 tick 开始铺设。 */
    private static final int INK_DELAY = 12;
    /** 影兵召唤延迟。 */
    private static final int SOLDIER_DELAY = 40;
    /** 每 tick 切削的体素数。 */
    private static final int CARVE_PER_TICK = 2500;
    /** 每 tick 铺地板的柱数。 */
    private static final int FLOOR_COLUMNS_PER_TICK = 400;
    /** 地板厚度 (从中心下一格往下)。 */
    private static final int FLOOR_DEPTH = 4;
    /** 批量改方块时用的更新标记。 */
    private static final int MASS_FLAGS = 50;
    /** 关域后每 tick 还原的格数。 */
    private static final int RESTORE_PER_TICK = 3000;

    /** 影兵召唤间隔。 */
    private static final int SOLDIER_INTERVAL = 70;
    /** 场内影兵上限。 */
    private static final int SOLDIER_MAX = 5;
    private static final double SOLDIER_SPAWN_MIN = 5.0;
    private static final double SOLDIER_SPAWN_MAX = 13.0;

    /** 弱敌处决: 闭合领域内生命低于此值的敌人被直接处决。 */
    private static final float BANISH_HEALTH = 100.0F;
    private static final int BANISH_INTERVAL = 20;

    private static final int DROP_CAP = 256;

    /** 泼墨队列: 半径内的所有柱, 由近及远。 */
    private static void buildQueue(Instance inst) {
        // Columns start at the ignition block's height; paintColumn sets their real vertical
        // range.
        BlockPos origin = BlockPos.m_274446_(new Vec3(inst.x, inst.y, inst.z));
        int r = Mth.m_14165_(inst.radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The column's offset is tested against the raw radius. Example: radius 40 gives
                // about 5,000 columns, painted at 20 a tick over about 250 ticks.
                if (dx * dx + dz * dz <= inst.radius * inst.radius) {
                    inst.pending.add(origin.m_7918_(dx, 0, dz));
                }
            }
        }
        // Sorted by squared distance to the origin, so the ink spreads outward from the center.
        inst.pending.sort(Comparator.comparingDouble(p -> p.m_123331_(origin)));
        inst.cursor = 0;
    }

    private static void paintBatch(Instance inst) {
        int budget = INK_COLUMNS_PER_TICK;
        // The post-decrement check lets exactly INK_COLUMNS_PER_TICK columns through per call.
        while (budget-- > 0 && inst.cursor < inst.pending.size()) {
            paintColumn(inst, inst.pending.get(inst.cursor++), inst.ink);
        }
    }

    /** 在一柱里的空气/可替换格上向各面贴墨, 贴上的格子记入 {@code out}。 */
    private static void paintColumn(Instance inst, BlockPos column, Set<BlockPos> out) {
        ServerLevel level = inst.level;
        BlockPos center = inst.center();
        int dx = column.m_123341_() - center.m_123341_();
        int dz = column.m_123343_() - center.m_123343_();
        double inner = inst.inner();
        // Half-height of the inner sphere at this column. Example: radius 40 gives inner 39; at
        // the center column half is 39 and the range covers y−41 to y+41. Past the inner radius
        // half is 0, leaving only the margin of y−2 to y+2.
        double half = Math.sqrt(Math.max(0.0, inner * inner - (dx * dx + dz * dz)));
        int yTop = center.m_123342_() + (int) half + PAINT_MARGIN;
        int yBottom = center.m_123342_() - (int) half - PAINT_MARGIN;
        for (int y = yTop; y >= yBottom; y--) {
            BlockPos p = new BlockPos(column.m_123341_(), y, column.m_123343_());
            if (level.m_151570_(p)) continue;
            BlockState here = level.m_8055_(p);
            // Only air or replaceable cells are painted; ink grows on the faces of the solid
            // blocks around them.
            if (!here.m_60795_() && !here.m_247087_()) continue;
            boolean touched = false;
            for (Direction face : FACES) {
                if (ShadowInkBlock.growFace(level, p, face)) touched = true;
            }
            if (touched) {
                ShadowInkBlock.scheduleDecay(level, p);
                // Stored as an immutable copy so finish() can remove the ink later even though the
                // loop builds a fresh position each step.
                out.add(p.m_7949_());
            }
        }
    }

    /** 球壳队列: 内外半径之间的格子 (跳过不可破坏的), 由近及远。 */
    private static void buildShellQueue(Instance inst) {
        int r = Mth.m_14165_(inst.radius);
        BlockPos center = inst.center();
        double inner = inst.inner();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double d2 = (double) dx * dx + (double) dy * dy + (double) dz * dz;
                    // Keeps only the one-block layer between the inner and outer radius, as
                    // described in inner().
                    if (d2 > inst.radius * inst.radius || d2 < inner * inner) continue;
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    if (inst.level.m_151570_(p)) continue;
                    // A negative destroy speed marks blocks that cannot be broken, which the shell
                    // leaves in place.
                    if (inst.level.m_8055_(p).m_60800_(inst.level, p) < 0.0F) continue;
                    inst.shellPending.add(p.m_7949_());
                }
            }
        }
        // Closest-first ordering makes the wall grow from its innermost cells outward.
        inst.shellPending.sort(Comparator.comparingDouble(p -> p.m_123331_(center)));
        inst.shellCursor = 0;
    }

    private static void paintShellBatch(Instance inst) {
        int budget = SHELL_PER_TICK;
        while (budget-- > 0 && inst.shellCursor < inst.shellPending.size()) {
            BlockPos p = inst.shellPending.get(inst.shellCursor++);
            BlockState existing = inst.level.m_8055_(p);
            // The block is checked again here because the world may have changed since the queue
            // was built.
            // 不可破坏的、带方块实体的 (箱子等容器, 只记方块状态会丢掉内容) 都不覆盖
            if (existing.m_60800_(inst.level, p) < 0.0F || existing.m_155947_()) continue;
            // Recorded before placing, so the stored state is the block that was there, not the
            // wall.
            record(inst, p, existing);
            // Flag 3 sends the change to clients and updates neighbours, unlike the batch flags
            // used for carving and flooring.
            inst.level.m_7731_(p, ModBlocks.DOMAIN_WALL.get().m_49966_(), 3);
        }
    }

    /** 内腔切削: 把内腔里 (地板层除外) 的方块清成空气, 跑完置 carved。 */
    private static void carveBatch(Instance inst) {
        if (inst.carved) return;
        int r = Mth.m_14165_(inst.radius);
        int side = inst.side();
        // Example: radius 20 gives side 41 and 68,921 cells, carved at 2,500 a tick over 28 ticks.
        int total = side * side * side;
        BlockPos center = inst.center();
        double inner = inst.inner();
        double inner2 = inner * inner;
        int floorTop = center.m_123342_() - 1;
        int floorBottom = floorTop - FLOOR_DEPTH + 1;
        int budget = CARVE_PER_TICK;
        while (budget-- > 0 && inst.carveCursor < total) {
            // The index unpacks as x fastest, then y, then z. Example: side 41, r 20: i 0 is (−20,
            // −20, −20); i 41 is (−20, −19, −20).
            int i = inst.carveCursor++;
            int dx = i % side - r;
            int dy = i / side % side - r;
            int dz = i / (side * side) - r;
            // The strict test keeps cells at exactly the inner radius, which belong to the shell.
            if ((double) dx * dx + (double) dy * dy + (double) dz * dz >= inner2) continue;
            int wy = center.m_123342_() + dy;
            if (wy >= floorBottom && wy <= floorTop) continue;   // 地板层留给 floorBatch
            BlockPos p = center.m_7918_(dx, dy, dz);
            if (inst.level.m_151570_(p)) continue;
            BlockState here = inst.level.m_8055_(p);
            // 容器等带方块实体的格子留着, 同球壳
            if (here.m_60795_() || here.m_60800_(inst.level, p) < 0.0F || here.m_155947_()) continue;
            record(inst, p, here);
            inst.level.m_7731_(p, Blocks.f_50016_.m_49966_(), MASS_FLAGS);
        }
        // Set only once the cursor has passed every cell, so carving a large sphere takes several
        // ticks.
        if (inst.carveCursor >= total) inst.carved = true;
    }

    /** 地板: 中心下方 {@value #FLOOR_DEPTH} 层铺成领域墙, 跑完置 floored。 */
    private static void floorBatch(Instance inst) {
        if (inst.floored) return;
        int r = Mth.m_14165_(inst.radius);
        int side = inst.side();
        // One entry per column of the bounding square. Example: side 41 gives 1,681 columns, done
        // at 400 a tick over 5 ticks.
        int total = side * side;
        BlockPos center = inst.center();
        double inner = inst.inner();
        double inner2 = inner * inner;
        int budget = FLOOR_COLUMNS_PER_TICK;
        while (budget-- > 0 && inst.floorCursor < total) {
            int i = inst.floorCursor++;
            int dx = i % side - r;
            int dz = i / side - r;
            for (int k = 0; k < FLOOR_DEPTH; k++) {
                // Layers dy −1 to −4, matching the band carveBatch skipped (floorTop to
                // floorBottom).
                int dy = -1 - k;
                // Only cells strictly inside the inner sphere are floored; the outer ring of the
                // floor band is left to the shell.
                if ((double) dx * dx + (double) dy * dy + (double) dz * dz >= inner2) continue;
                BlockPos p = center.m_7918_(dx, dy, dz);
                if (inst.level.m_151570_(p)) continue;
                BlockState here = inst.level.m_8055_(p);
                // Cells that are already wall, such as shell cells, are not recorded or set a
                // second time. Containers are left as they are, as in the shell.
                if (here.m_60713_(ModBlocks.DOMAIN_WALL.get())
                        || here.m_60800_(inst.level, p) < 0.0F || here.m_155947_()) continue;
                record(inst, p, here);
                inst.level.m_7731_(p, ModBlocks.DOMAIN_WALL.get().m_49966_(), MASS_FLAGS);
            }
        }
        if (inst.floorCursor >= total) inst.floored = true;
    }

    /** 领域是否成形: 切削、地板、球壳都已铺完 (不完全体总是成形)。 */
    private static boolean formed(Instance inst) {
        if (!inst.closed()) return true;
        // Shell completion is part of the test, so liftIntoField and soldier spawning wait for the
        // wall as well.
        return inst.carved && inst.floored
                && inst.shellCursor >= inst.shellPending.size();
    }

    /**
     * 地面托举: 掉到领域中心高度以下的生灵被传送回中心高度,
     * 该处有碰撞时不托。
     */
    private static void liftIntoField(Instance inst) {
        AABB box = new AABB(inst.x - inst.radius, inst.y - 24, inst.z - inst.radius,
                inst.x + inst.radius, inst.y + 24, inst.z + inst.radius);
        for (LivingEntity e : inst.level.m_45976_(LivingEntity.class, box)) {
            if (!inside(inst, e)) continue;
            // Anything at or above half a block under the center height is left alone, so
            // creatures standing on the floor are untouched.
            if (e.m_20186_() >= inst.y - 0.5) continue;
            BlockPos at = BlockPos.m_274561_(e.m_20185_(), inst.y, e.m_20189_());
            // The target is the block at the center height in the creature's own column; only an
            // empty collision shape there allows the lift.
            if (!inst.level.m_8055_(at).m_60812_(inst.level, at).m_83281_()) {
                continue;   // 目标处有碰撞, 避免卡进方块
            }
            // x and z stay the same; only the height moves back to the center level, which sits on
            // the floor top.
            e.m_6021_(e.m_20185_(), inst.y, e.m_20189_());
        }
    }

    /** 该位置是否在任一生效领域的范围内。 */
    public static boolean protects(ServerLevel level, BlockPos pos) {
        if (ACTIVE.isEmpty()) return false;
        for (Instance inst : ACTIVE.values()) {
            if (inst.level != level) continue;
            // The same ±24 band as inside(), measured from the block's own y.
            if (Math.abs(pos.m_123342_() - inst.y) > 24) continue;   
            // Block centers are used for x and z, so a cell counts when its middle lies inside the
            // circle.
            double dx = pos.m_123341_() + 0.5 - inst.x, dz = pos.m_123343_() + 0.5 - inst.z;
            if (dx * dx + dz * dz <= inst.radius * inst.radius) return true;
        }
        return false;
    }

    private static void tickSoldiers(Instance inst, ServerPlayer owner) {
        // Soldiers that died or were removed elsewhere leave the list, freeing slots under
        // SOLDIER_MAX.
        inst.soldiers.removeIf(id -> {
            Entity e = inst.level.m_8791_(id);
            return e == null || e.m_213877_();
        });
        // 先等领域成形再召兵
        if (inst.age < SOLDIER_DELAY) return;
        if (!formed(inst)) return;   
        // 给每个影兵分配离它最近的敌人
        List<LivingEntity> enemies = enemiesOf(inst, owner);
        for (UUID id : inst.soldiers) {
            Entity e = inst.level.m_8791_(id);
            if (!(e instanceof ShadowSoldier soldier)) continue;
            LivingEntity best = null;
            double bestD = Double.MAX_VALUE;
            for (var enemy : enemies) {
                double d = soldier.m_20280_(enemy);
                if (d < bestD) {
                    bestD = d;
                    best = enemy;
                }
            }
            // With no enemies in range, null is assigned.
            soldier.assignTarget(best);
        }
        // 按间隔补充影兵, 不超过上限
        if (inst.age < inst.nextSoldier) return;
        if (inst.soldiers.size() >= SOLDIER_MAX) return;
        // The next spawn time moves forward even if spawnSoldier gives up, so a failed placement
        // is retried only after another full interval. Example: formed at age 40 gives tries at
        // 40, 110, 180, …
        inst.nextSoldier = inst.age + SOLDIER_INTERVAL;
        spawnSoldier(inst, owner);
    }

    private static void spawnSoldier(Instance inst, ServerPlayer owner) {
        // A fresh generator seeded from the level's random source for each spawn.
        Random rng = new Random(inst.level.f_46441_.m_188505_());
        double angle = rng.nextDouble() * Math.PI * 2.0;
        // Distance is uniform in [5, 13) blocks from the center.
        double dist = SOLDIER_SPAWN_MIN + rng.nextDouble() * (SOLDIER_SPAWN_MAX - SOLDIER_SPAWN_MIN);
        double x = inst.x + Math.cos(angle) * dist;
        double z = inst.z + Math.sin(angle) * dist;
        BlockPos column = BlockPos.m_274561_(x, inst.y, z);
        int ground = groundY(inst.level, column);
        // The block under the found ground height; it must have a collision shape for the spawn to
        // go ahead.
        BlockPos feet = BlockPos.m_274561_(x, ground - 1, z);
        if (inst.level.m_8055_(feet).m_60812_(inst.level, feet).m_83281_()) {
            return;   // 脚下不是实地: 这次不召, 下次再选点
        }
        ShadowSoldier soldier = new ShadowSoldier(ModEntities.SHADOW_SOLDIER.get(), inst.level);
        // The soldier stands at the found height with a random facing and no pitch.
        soldier.m_7678_(x, ground, z, rng.nextFloat() * 360.0F, 0.0F);
        soldier.m_5616_(soldier.m_146908_());
        soldier.mirrorOwner(owner);
        inst.level.m_7967_(soldier);
        // Stored by UUID; the entity is looked up each tick and removed in finish().
        inst.soldiers.add(soldier.m_20148_());
        shadowRiseFx(inst, x, ground, z);
    }

    /** 影兵出场特效。 */
    private static void shadowRiseFx(Instance inst, double x, double y, double z) {
        // The burst is anchored at the soldier's feet; the falling ink starts about a block
        // higher.
        inst.level.m_8767_(ModParticles.SHADOW_RIPPLE.get(),
                x, y + 0.06, z, 12, 0.5, 0.0, 0.5, 0.0);
        inst.level.m_8767_(ModParticles.SHADOW_SPLAT.get(),
                x, y + 0.04, z, 20, 0.7, 0.0, 0.7, 0.06);
        inst.level.m_8767_(ModParticles.SHADOW_DROPLET.get(),
                x, y + 0.3, z, 14, 0.5, 0.1, 0.5, 0.35);
        inst.level.m_8767_(ModParticles.SHADOW_FALLING_INK.get(),
                x, y + 1.2, z, 16, 0.5, 0.2, 0.5, 0.0);
        inst.level.m_6263_(null, x, y, z, ModSounds.SHADOW_RISE.get(),
                SoundSource.PLAYERS, 1.0F, 0.85F);
    }
}
