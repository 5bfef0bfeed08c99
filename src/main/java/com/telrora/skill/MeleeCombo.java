/*
 * Runs the server-side melee moves: charged light and heavy strikes, a one-shot burst combo, and a
 * held rush, all scaled by the player's attack attribute and a melee growth score from the
 * adaptation data. Light strikes hit and launch at once. Heavy and burst moves put delayed Hit
 * entries in QUEUE under the attacker's UUID, and the rush keeps a Rush in RUSH until finishRush
 * settles it. tick must run for each player to advance rushes and queues. onServerTick then pins
 * every UUID in HELD and watches every UUID in LAUNCHED for wall hits, across all players and
 * levels.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.TelroraOptions;
import com.telrora.block.DomainWallBlock;
import com.telrora.block.ShadowInkBlock;
import com.telrora.registry.ModDamageTypes;
import com.telrora.registry.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 近战连招：轻击 / 重击 / 连招，按「当前攻击力」放大伤害；连击次数随近战成长增加。 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MeleeCombo {
    private MeleeCombo() {
    }

    /**
     * Used only for the random pitch of the hit sound in strike.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /* --------------- 数值 --------------- */

    private static final float LIGHT_MULT = 1.15f; // 轻击基础倍率
    /**
     * The light multiplier is interpolated by the charge fraction t; for example, charge 10 of 20
     * gives t 0.5 and a multiplier of 1.15 + 1.45 × 0.5 = 1.875.
     */
    private static final float LIGHT_MULT_FULL = 2.6f; // 充满倍率（1.15→2.6）

    /**
     * ratio divides the charge by this value and caps the result at 1, so holding longer than 20
     * ticks adds nothing.
     */
    private static final int LIGHT_CHARGE_FULL = 20; // 轻击充满所需 tick

    private static final int HEAVY_CHARGE_FULL = 60; // 重击充满所需 tick
    /**
     * The hit count rounds between min and max by t; for example, charge 30 of 60 gives 4 +
     * round(4 × 0.5) = 6 hits.
     */
    private static final int HEAVY_HITS_MIN = 4; // 连砍基础次数
    private static final int HEAVY_HITS_MAX = 8; // 充满时连砍次数
    private static final float HEAVY_MULT = 1.9f; // 单击基础倍率
    private static final float HEAVY_MULT_FULL = 3.6f; // 充满倍率

    /**
     * Fixed spacing for burst hits; the held rush uses comboGap instead, which shrinks with
     * growth.
     */
    private static final int COMBO_GAP = 3; // 连招每击间隔 tick（攻速）
    private static final float COMBO_MULT = 0.85f; // 连招每击倍率
    /**
     * Also serves as the rush's tick budget and as the value chargeTicks reports for "combo".
     */
    public static final int COMBO_MAX_HOLD = 100; // 连招最长按住持续（tick）
    private static final int COMBO_BURST_HITS = 6; // 连招爆发基础次数

    /**
     * The player's bounding box is inflated by this amount in every direction to find targets.
     */
    private static final double REACH = 3.4;

    /** 击飞的水平速度基数（再乘充能缩放）。 */
    private static final double LAUNCH_POWER = 1.55;
    /** 击飞的竖直速度基数。 */
    private static final double LAUNCH_UP = 0.52;
    /** 击飞监督时长（tick）。 */
    private static final int LAUNCH_WATCH = 60;
    /** 撞墙时飞程不足这么远 → 清障后继续飞；够远则爆炸。 */
    private static final double MIN_FLY = 10.0;
    /** 清障时破坏前方 1~CLEAR_AHEAD 格的可破坏方块，再赋继续飞的速度。 */
    private static final int CLEAR_AHEAD = 2;
    /** 清障后继续飞的水平速度。 */
    private static final double PIERCE_PUSH = 1.45;
    /** 最多连续清障继续飞多少段。 */
    private static final int MAX_PIERCE = 6;
    /** 撞墙后的爆炸威力。 */
    private static final float CRASH_POWER = 2.6f;

    /** 延迟命中：ticks 归零时对目标造成 damage，launch 为真则随后击飞。 */
    private static final class Hit {
        /**
         * tickQueue decrements before comparing, so a hit fires on tick max(1, delay): delays 0
         * and 1 both fire on the first tick, and delay 2 fires on the second.
         */
        private int ticks; // 剩余。归零即攻击。
        private final float damage;
        private final UUID targetId;
        /**
         * Only the last scheduled hit per target carries this flag, so each target is launched
         * once per move.
         */
        private final boolean launch;

        private Hit(int ticks, float damage, UUID targetId, boolean launch) {
            this.ticks = ticks;
            this.damage = damage;
            this.targetId = targetId;
            this.launch = launch;
        }
    }

    /**
     * 被击飞的目标：ticks 为剩余监督时长，origin 为起飞点；
     * pierce = 已清障继续飞的次数，最多 MAX_PIERCE 次。
     */
    private static final class Launch {
        /**
         * Counted down by tickLaunch only while the target is alive; when it reaches 0 the watch
         * ends without an explosion.
         */
        private int ticks;
        private final UUID ownerId;
        private final Vec3 origin;
        private int pierce;

        private Launch(int ticks, UUID ownerId, Vec3 origin) {
            this.ticks = ticks;
            this.ownerId = ownerId;
            this.origin = origin;
        }
    }

    /**
     * Keyed by the attacker. Each list is a plain ArrayList that is only drained when that
     * attacker's tick runs.
     */
    private static final Map<UUID, java.util.List<Hit>> QUEUE = new ConcurrentHashMap<>();
    /** 被击飞的目标：逐 tick 检查是否水平撞墙。 */
    private static final Map<UUID, Launch> LAUNCHED = new ConcurrentHashMap<>();
    /** 正在按住连招的玩家状态。 */
    private static final Map<UUID, Rush> RUSH = new ConcurrentHashMap<>();

    /** 连招按住：记录每个交战目标（松键即起飞）。 */
    private static final class Rush {
        /**
         * Decremented before the check, so a Rush(100) swings on at most 99 ticks and settles on
         * the 100th.
         */
        private int left; // 剩余承载 tick，≤0 或玩家倒下/主动松键即结束
        /**
         * Starts at 0, so the first swing happens on the first tick after comboStart if targets
         * are in reach.
         */
        private int next; // 下一击倒计时（0 = 立刻挥）
        private int struck; // 已造成的连击次数；>0 时松键补一记双倍伤害
        /**
         * Collects every UUID struck during the hold; finishRush iterates it even for targets now
         * out of reach.
         */
        private final java.util.Set<UUID> targets = new java.util.HashSet<>();

        private Rush(int left) {
            this.left = left;
        }
    }

    /** 连击中被锁住的目标：每 tick 清掉水平与上升速度。 */
    private static final java.util.Set<UUID> HELD = ConcurrentHashMap.newKeySet();

    /** 伤害成长倍率上限。 */
    private static final float DAMAGE_GROW_CAP = 4.0f;

    /** 每 +1 近战成长 → 连招 +3 击。 */
    private static final int HITS_PER_HUNDRED = 3; // 每 +1 成长 → 连招 +3 击

    /** 连招总击数上限。 */
    private static final int COMBO_HITS_MAX = 30;

    /** 按住连招最多连击次数，到达即结算。 */
    private static final int RUSH_MAX_HITS = 40;

    /**
     * Strikes every target in reach immediately, then launches it. Example: charge 20 gives t = 1,
     * so with attack 10 and growth multiplier 1 each target takes 10 × 2.6 = 26 before the
     * adaptation multiplier, and is launched at strength 1.6.
     */
    public static void light(Player player, int charge) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        float base = attackOf(player);
        if (base <= 0f) return;
        float t = ratio(charge, LIGHT_CHARGE_FULL);
        // 倍率插值（1.15→2.6）再叠攻击力成长。
        float dmg = (LIGHT_MULT + (LIGHT_MULT_FULL - LIGHT_MULT) * t) * damageGrow(player);

        // The swing animation plays before the target scan, so a miss still swings.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        java.util.List<LivingEntity> targets = targets(player);
        if (targets.isEmpty()) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 1.2f);
            return;
        }
        // 充能越多、伤害越高、飞得越远。
        for (LivingEntity target : targets) {
            strike(player, target, base * dmg);
            launch(player, target, 1.0 + t * 0.6); // 1.0→1.6，充满飞很远
        }
        // The pitch drops from 1.35 to 1.15 as the charge fills.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            ModSounds.CLEAVE.get(), SoundSource.PLAYERS, 0.9f, 1.35f - t * 0.2f);
    }

    /**
     * Deals nothing directly: it schedules hits two ticks apart through QUEUE. Example: full
     * charge, attack 10 and growth 1 give 8 hits of 36 each, firing on ticks 1, 2, 4, …, 14, and
     * the last one launches. Heavy targets are not added to HELD.
     */
    public static void heavy(Player player, int charge) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        float base = attackOf(player);
        if (base <= 0f) return;
        float t = ratio(charge, HEAVY_CHARGE_FULL);
        // 倍率插值（1.9→3.6）再叠攻击力成长。
        float dmg = (HEAVY_MULT + (HEAVY_MULT_FULL - HEAVY_MULT) * t) * damageGrow(player);
        int hits = HEAVY_HITS_MIN + Math.round((HEAVY_HITS_MAX - HEAVY_HITS_MIN) * t); // 充满 +4

        java.util.List<LivingEntity> targets = targets(player);
        if (targets.isEmpty()) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 0.9f);
            return;
        }
        for (LivingEntity target : targets) {
            for (int i = 0; i < hits; i++) {
                boolean last = i == hits - 1;
                // 最后一击随后击飞。
                queue(player, i * 2, base * dmg, target.m_20148_(), last);
            }
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 0.7f - t * 0.25f);
    }

    /** 爆发式连招：一次排好全部连击，近战成长越高击数越多。 */
    public static void comboBurst(Player player) {
        // Per-hit damage is base × COMBO_MULT, ignoring charge and damageGrow; growth only raises
        // the hit count. Example: growth 2 gives 12 hits at delays 0, 3, …, 33, and the target
        // stays pinned in HELD until the last hit releases and launches it.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        float base = attackOf(player);
        if (base <= 0f) return;
        java.util.List<LivingEntity> targets = targets(player);
        if (targets.isEmpty()) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 1.4f);
            return;
        }
        int hits = comboHits(player);
        for (LivingEntity target : targets) {
            HELD.add(target.m_20148_());
            for (int i = 0; i < hits; i++) {
                boolean last = i == hits - 1;
                queue(player, i * COMBO_GAP, base * COMBO_MULT, target.m_20148_(), last);
            }
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            ModSounds.CLEAVE.get(), SoundSource.PLAYERS, 1.0f, 1.15f);
    }

    /** 持续按住连招：每隔 comboGap tick 连续命中，见 {@link #tickRush}。 */
    /** 开始按住连招。返回 true = 已接管；此前已在运行则忽略（防重发）。 */
    public static boolean comboStart(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;
        // Refusing a second start keeps a repeated press from resetting left and the collected
        // targets.
        if (RUSH.containsKey(player.m_20148_())) return false;   // 已在转 → 忽略这一下
        float base = attackOf(player);
        if (base <= 0f) return false;
        // A target is needed only to begin; later ticks tolerate an empty scan.
        if (targets(player).isEmpty()) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 1.4f);
            return false;
        }
        RUSH.put(player.m_20148_(), new Rush(COMBO_MAX_HOLD));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            ModSounds.CLEAVE.get(), SoundSource.PLAYERS, 1.0f, 1.15f);
        return true;
    }

    /**
     * 松开连招：结算按住期打中的所有敌人——仍在范围内的补一记双倍伤害后逐个击飞，
     * 其余只解除锁定。
     */
    public static void comboStop(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        finishRush(player, level);
    }

    /**
     * Order matters: rush and queue release targets from HELD before tickHold runs, so launch
     * velocity is not zeroed that same tick. tickHold and tickLaunch walk the shared sets once per
     * server tick, after every player's tick, in onServerTick.
     */
    public static void tick(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        tickRush(player, level);
        tickQueue(player, level);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The START phase is ignored so the shared sets are walked once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        tickHold(event.getServer());
        tickLaunch(event.getServer());
    }

    /** 连招按住每 tick：倒计时到点就打击当前范围内的每个敌人；超时、倒下或击数到顶即结算。 */
    private static void tickRush(Player player, ServerLevel level) {
        Rush rush = RUSH.get(player.m_20148_());
        if (rush == null) return;
        // Short-circuit order means left only counts down while the player is alive. The
        // RUSH_MAX_HITS cap is seen on the tick after the 40th swing.
        if (!player.m_6084_() || --rush.left <= 0 || rush.struck >= RUSH_MAX_HITS) {
            finishRush(player, level);
            return;
        }
        if (rush.next > 0) {
            rush.next--;
            return;
        }
        java.util.List<LivingEntity> targets = targets(player);
        // next stays at 0, so the scan retries every tick until targets return or left runs out.
        if (targets.isEmpty()) return;   // 追丢了/出范围 → 静默等（时长兜底），再扫
        // next is set to gap − 1 because that many countdown ticks, plus the next swing tick,
        // space swings exactly gap ticks apart; with a gap of 3, next is 2 and the following swing
        // lands three ticks later.
        rush.next = comboGap(player) - 1;
        rush.struck++;
        float base = attackOf(player);
        if (base <= 0f) return;
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        for (LivingEntity target : targets) {
            rush.targets.add(target.m_20148_());
            // Pinning the target between swings keeps it in reach for the next scan.
            HELD.add(target.m_20148_());
            strike(player, target, base * COMBO_MULT);
        }
    }

    /**
     * Removing the Rush first makes repeated stops or timeouts no-ops. The bonus uses the attack
     * value at release time, not at the time of the swings.
     */
    private static void finishRush(Player player, ServerLevel level) {
        Rush rush = RUSH.remove(player.m_20148_());
        if (rush == null) return;
        float base = attackOf(player);
        for (UUID id : rush.targets) {
            // The lookup runs only in the player's current level; targets elsewhere fall to the
            // else branch and are simply unpinned.
            net.minecraft.world.entity.Entity raw = level.m_142646_().m_142694_(id);
            if (raw instanceof LivingEntity living && living.m_6084_()) {
                // 6.8 squared, compared against the squared distance.
                if (living.m_20280_(player) > 6.8 * 6.8) {   // 逃了/失配(>6.8格) → 不发
                    HELD.remove(id);
                    continue;
                }
                // The double-damage finisher is given only if at least one swing happened.
                if (rush.struck > 0 && base > 0f) {
                    // 逐个就地补一记双倍伤害，随后击飞。
                    player.m_21011_(InteractionHand.MAIN_HAND, true);
                    strike(player, living, base * COMBO_MULT * 2f);
                }
                // The target is unpinned before the launch so tickHold at the end of this tick
                // does not zero the new velocity.
                HELD.remove(id);
                launch(player, living, 1.0);
            } else {
                HELD.remove(id);
            }
        }
        // This sound plays even when no recorded target was found.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            ModSounds.CLEAVE.get(), SoundSource.PLAYERS, 1.0f, 0.85f);
    }

    /** 逐击计时，到点才真正攻击。 */
    private static void tickQueue(Player player, ServerLevel level) {
        // Only the ticking player's queue advances, so hits owned by a player whose tick stops
        // remain queued.
        java.util.List<Hit> queue = QUEUE.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) return;
        java.util.List<Hit> due = null;
        // All hits are decremented first and collected separately, so the list is never modified
        // while it is being iterated.
        for (Hit h : queue) {
            if (--h.ticks <= 0) {
                if (due == null) due = new java.util.ArrayList<>();
                due.add(h);
            }
        }
        if (due == null) return;
        // Hit does not override equals, so removeAll drops exactly the collected instances.
        queue.removeAll(due);
        // Dropping the empty list lets queue() create a fresh one on the next move.
        if (queue.isEmpty()) QUEUE.remove(player.m_20148_());
        for (Hit h : due) {
            // Resolved only in the attacker's current level.
            net.minecraft.world.entity.Entity raw = level.m_142646_().m_142694_(h.targetId);
            // A missing or dead target is skipped and leaves HELD.
            if (!(raw instanceof LivingEntity target) || !target.m_6084_()) {
                HELD.remove(h.targetId);
                continue;
            }
            player.m_21011_(InteractionHand.MAIN_HAND, true);
            strike(player, target, h.damage);
            if (h.launch) {
                HELD.remove(target.m_20148_()); // 落点：放开压制让它飞
                launch(player, target, 1.0);
            }
        }
    }

    /** 逐 tick 锁住被连击的敌人：清掉水平与上升速度，只留下坠。 */
    private static void tickHold(MinecraftServer server) {
        // Entities are resolved across every level with find, so pins hold even for targets in
        // another dimension from the attacker.
        if (HELD.isEmpty()) return;
        java.util.Iterator<UUID> it = HELD.iterator();
        while (it.hasNext()) {
            net.minecraft.world.entity.Entity raw = find(server, it.next());
            if (!(raw instanceof LivingEntity target) || !target.m_6084_()) {
                it.remove();
                continue;
            }
            // 水平速度与上升速度清零，下坠速度保留。
            Vec3 mv = target.m_20184_();
            // Horizontal motion and upward motion are zeroed while the downward component is kept,
            // so a pinned target can still fall but cannot be knocked away.
            target.m_20334_(0.0, Math.min(0.0, mv.f_82480_), 0.0);
            target.f_19864_ = true;   // 强制把速度同步给客户端
        }
    }

    /**
     * 击飞监督：水平撞墙时，若飞程不足 MIN_FLY 且清障段数未满 MAX_PIERCE，清障后继续飞；
     * 否则在撞墙处爆炸。超时或死亡即放开。
     */
    private static void tickLaunch(MinecraftServer server) {
        if (LAUNCHED.isEmpty()) return;
        java.util.Iterator<Map.Entry<UUID, Launch>> it = LAUNCHED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Launch> entry = it.next();
            Launch launch = entry.getValue();
            net.minecraft.world.entity.Entity raw = find(server, entry.getKey());
            if (!(raw instanceof LivingEntity target)) {
                it.remove();
                continue;
            }
            ServerLevel level = (ServerLevel) target.m_9236_();
            // Checked before the wall test, so a target that dies or runs out its 60-tick watch
            // mid-flight never explodes.
            if (!target.m_6084_() || --launch.ticks <= 0) {
                it.remove(); // 超时/死了：放开、不爆炸
                continue;
            }
            if (!target.f_19862_) continue; // 还没撞墙：继续飞
            // Example: origin (0,64,0) and position (6,70,8) give a horizontal distance of 10,
            // which is not below MIN_FLY, so the target crashes instead of piercing.
            double hGot = horizontalDistance(target.m_20182_(), launch.origin);
            // 飞程不足且还有清障段数：清障后继续飞。
            if (hGot < MIN_FLY && launch.pierce < MAX_PIERCE) {
                pierceThrough(level, target, launch);
                continue;
            }
            // The entry is removed before the explosion, so a surviving target is not checked
            // again.
            it.remove();
            // 飞够远或清障段数用完 → 爆炸。
            crash(level, target, launch.ownerId);
        }
    }

    /** 撞墙但飞程不足：清出前方 CLEAR_AHEAD 格可破坏方块（受方块破坏开关控制），再继续推出。 */
    private static void pierceThrough(ServerLevel level, LivingEntity target, Launch launch) {
        // Incremented up front, so after 6 pierces the next wall hit always crashes.
        launch.pierce++;
        // 方向：从起飞点指向它此刻位置（水平）。
        Vec3 dir = target.m_20182_().m_82546_(launch.origin);
        dir = new Vec3(dir.f_82479_, 0.0, dir.f_82481_);
        // A near-zero offset falls back to the target's look direction, then to +X, so normalizing
        // never divides by zero.
        if (dir.m_82556_() < 1.0E-4) {
            // 几乎没移动：用它现在的朝向兜底。
            Vec3 look = target.m_20154_();
            dir = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        }
        if (dir.m_82556_() < 1.0E-4) dir = new Vec3(1.0, 0.0, 0.0);
        dir = dir.m_82541_();

        // 方块破坏受开关控制：沿前方逐格清出脚和腰两格高的可破坏方块，不可破坏的跳过。
        Player owner = ownerOf(level, launch.ownerId);
        // An owner who is offline counts as allowing block breaking, the same rule crash uses.
        if (owner == null || TelroraOptions.blockBreak(owner)) {
            // Lifted by 0.1 so the block at foot level is sampled even when the target stands on a
            // block edge.
            BlockPos feet = BlockPos.m_274561_(target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_());
            for (int step = 1; step <= CLEAR_AHEAD; step++) {
                // Each step rounds the scaled direction; for dir (0.6, 0, 0.8), step 1 clears (1,
                // 1) and step 2 clears (1, 2) relative to the feet, so diagonal paths may skip
                // cells.
                BlockPos ahead = feet.m_7918_((int) Math.round(dir.f_82479_ * step), 0,
                    (int) Math.round(dir.f_82481_ * step));
                for (int dy = 0; dy < 2; dy++) {
                    BlockPos pos = ahead.m_6630_(dy);
                    if (crushable(level, pos)) level.m_46961_(pos, false);
                }
            }
        }

        // 再赋继续飞的速度。
        target.m_20334_(dir.f_82479_ * PIERCE_PUSH, 0.18, dir.f_82481_ * PIERCE_PUSH);
        target.f_19864_ = true;
        target.f_19789_ = 0f;
        // launch.origin 不变：仍从最初起飞点算总飞程。
    }

    /** 可清除：非空气、非领域墙/影墨块、不含流体，且硬度在 0~6 之间（基岩 -1 不算）。 */
    private static boolean crushable(ServerLevel level, BlockPos pos) {
        // Hardness −1 (unbreakable) and anything above 6 are kept, as are fluid-bearing, domain
        // wall and shadow ink blocks.
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (state.m_60734_() instanceof DomainWallBlock) return false;
        if (state.m_60734_() instanceof ShadowInkBlock) return false;
        if (!state.m_60819_().m_76178_()) return false;
        float hardness = state.m_60800_(level, pos);
        return hardness >= 0.0f && hardness <= 6.0f;
    }

    private static double horizontalDistance(Vec3 a, Vec3 b) {
        double dx = b.f_82479_ - a.f_82479_;
        double dz = b.f_82481_ - a.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** 按 UUID 在服务器的各个维度里找实体；都没有则 null。 */
    private static net.minecraft.world.entity.Entity find(MinecraftServer server, UUID id) {
        // Returns the first level that holds the UUID.
        for (ServerLevel level : server.m_129785_()) {
            net.minecraft.world.entity.Entity raw = level.m_142646_().m_142694_(id);
            if (raw != null) return raw;
        }
        return null;
    }

    /** 按 UUID 找回释放者玩家；不在线则 null。 */
    private static Player ownerOf(ServerLevel level, UUID ownerId) {
        return level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(ownerId);
    }

    /**
     * Example: 45 of 60 gives 0.75; values of 0 or below, or a zero full, give 0.
     */
    private static float ratio(int charge, int full) {
        if (charge <= 0 || full <= 0) return 0f;
        return Math.min(1f, (float) charge / full);
    }

    /** 攻击力成长倍率：1 + 近战成长，封顶 DAMAGE_GROW_CAP。 */
    private static float damageGrow(Player player) {
        // Example: growth 0.5 gives 1.5; growth 5 would give 6 and is capped at 4.
        return Math.min(DAMAGE_GROW_CAP, 1.0f + meleeGrow(player));
    }

    /** 近战成长分：DEFENSE 轨道上 mob_attack 伤害的适应值（不小于 0）。 */
    private static float meleeGrow(Player player) {
        // Negative adaptation scores are clamped to 0, so growth never lowers damage or hits.
        return Math.max(0f, AdaptationManager.data(player)
            .get(com.telrora.adapt.Track.DEFENSE, "damage:minecraft:mob_attack"));
    }

    /** 连招总击数 = 基数(COMBO_BURST_HITS=6) + 成长×3，封顶 COMBO_HITS_MAX。 */
    private static int comboHits(Player player) {
        // The product is truncated: growth 1.7 gives 5.1, truncated to 5, for 11 hits; the cap of
        // 30 is reached at growth 8.
        return Math.min(COMBO_HITS_MAX, COMBO_BURST_HITS + (int) (meleeGrow(player) * HITS_PER_HUNDRED));
    }

    /** 连招每击间隔 = COMBO_GAP − 近战成长（取整），至少 1 tick。 */
    private static int comboGap(Player player) {
        // The growth is truncated before subtracting: growth 1.9 gives a gap of 2, and anything of
        // 2 or more gives 1.
        return Math.max(1, COMBO_GAP - (int) meleeGrow(player));
    }

    /** 各式的充能上限 tick。非充能招式 0。 */
    public static int chargeTicks(String abilityId) {
        return switch (abilityId) {
            case "light_punch" -> LIGHT_CHARGE_FULL;
            case "charged_punch" -> HEAVY_CHARGE_FULL;
            case "combo" -> COMBO_MAX_HOLD;
            default -> 0;
        };
    }

    /** 连招是否正在按住转。 */
    public static boolean rushing(Player player) {
        return RUSH.containsKey(player.m_20148_());
    }

    /** 清掉该玩家的连招、排程与压制。 */
    public static void clear(Player player) {
        UUID id = player.m_20148_();
        // Drops the rush without its final strike or launch. Its targets and those of queued
        // hits leave HELD; LAUNCHED is untouched.
        Rush rush = RUSH.remove(id);
        if (rush != null) HELD.removeAll(rush.targets);
        java.util.List<Hit> q = QUEUE.remove(id);
        if (q != null) for (Hit h : q) HELD.remove(h.targetId);
    }

    private static float attackOf(Player player) {
        return (float) player.m_21133_(Attributes.f_22281_);
    }

    /** 每击伤害已提前算好（每击独立，轻击/重击/连招各有不同倍率）。 */
    private static void queue(Player player, int delay, float damage, UUID targetId, boolean launch) {
        // The list is created on the first queued hit and removed by tickQueue once it empties.
        QUEUE.computeIfAbsent(player.m_20148_(), k -> new java.util.ArrayList<>())
            .add(new Hit(delay, damage, targetId, launch));
    }

    private static void strike(Player player, LivingEntity target, float amount) {
        // Non-positive amounts and targets that fail the death check are skipped before any
        // adaptation hooks run.
        if (amount <= 0f || target.m_21224_()) return;
        // 乘上适应加成，并清掉无敌帧以便连击生效。
        amount *= AdaptationManager.meleeDamageMultiplier(player, target);
        target.f_19802_ = 0;
        AdaptationManager.onMeleeSwing(player, target);
        // onMeleeHit runs only when the damage call reports success, while onMeleeSwing runs on
        // every attempt.
        boolean hit = target.m_6469_(ModDamageTypes.spell(player), amount);
        if (hit) AdaptationManager.onMeleeHit(player, target, amount);
        if (target.m_9236_() instanceof ServerLevel inner) {
            // Particles are centered at 55% of the target's height.
            Vec3 hc = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
            inner.m_8767_(ParticleTypes.f_123797_, hc.f_82479_, hc.f_82480_, hc.f_82481_, 8,
                target.m_20205_() * 0.4, target.m_20206_() * 0.3, target.m_20205_() * 0.4, 0.1);
            inner.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12313_, SoundSource.PLAYERS, 0.8f, 0.9f + RANDOM.m_188501_() * 0.3f);
        }
    }

    /**
     * 击飞敌人：沿玩家→目标的水平方向推出，附短暂减速，并登记到 LAUNCHED 监督撞墙。
     */
    private static void launch(Player player, LivingEntity target, double strength) {
        // The push points from player to target horizontally. A near-zero offset uses the player's
        // look vector, whose vertical part is ignored because Y gets LAUNCH_UP.
        Vec3 dir = target.m_20182_().m_82546_(player.m_20182_());
        dir = dir.m_165925_() < 1.0E-4 ? player.m_20154_() : new Vec3(dir.f_82479_, 0.0, dir.f_82481_).m_82541_();
        // Example: strength 1.6 gives horizontal speed 2.48 and vertical 0.832.
        target.m_20334_(dir.f_82479_ * LAUNCH_POWER * strength, LAUNCH_UP * strength, dir.f_82481_ * LAUNCH_POWER * strength);
        target.f_19864_ = true;
        target.f_19789_ = 0f;
        // Applies a 20-tick effect at amplifier 1, without particles or an icon.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 1, true, false, false));
        // Records the take-off point and the owner, so tickLaunch can measure flight distance and
        // pierceThrough and crash can check the owner's block-break option.
        LAUNCHED.put(target.m_20148_(), new Launch(LAUNCH_WATCH, player.m_20148_(), target.m_20182_()));
    }

    /** 撞墙 → 在目标位置爆炸；是否破坏方块取决于释放者的开关（不在线则破坏）。 */
    private static void crash(ServerLevel level, LivingEntity target, UUID ownerId) {
        Player owner = ownerOf(level, ownerId);
        boolean breakBlocks = owner == null || TelroraOptions.blockBreak(owner);
        // The explosion may break blocks only when the owner allows it or is offline; otherwise it
        // uses the no-interaction mode.
        level.m_254849_(target, target.m_20185_(), target.m_20227_(0.5), target.m_20189_(),
            CRASH_POWER,
            breakBlocks ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 0.85f);
    }

    /** REACH 范围内的目标：仅 Mob，排除影子士兵与自己驯服的宠物。 */
    private static java.util.List<LivingEntity> targets(Player player) {
        // Only Mob instances count, which excludes players and other non-mob living entities. Pets
        // tamed by someone else are still hit.
        java.util.List<LivingEntity> out = new java.util.ArrayList<>();
        for (LivingEntity entity : player.m_9236_().m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(REACH))) {
            if (entity == player || !entity.m_6084_()) continue;
            if (!(entity instanceof net.minecraft.world.entity.Mob)) continue;
            if (entity instanceof com.telrora.entity.ShadowSoldier) continue;   // 同伴不打
            if (entity instanceof net.minecraft.world.entity.TamableAnimal tame
                && tame.m_21824_() && tame.m_269323_() == player) continue;   // 己方驯服的宠物豁免
            out.add(entity);
        }
        return out;
    }
}
