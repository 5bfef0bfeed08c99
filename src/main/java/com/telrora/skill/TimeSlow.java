/*
 * Keeps one server-wide slow field in static fields (active flag, centre, owner, dimension, ticks
 * left) that other code reads through shouldSkip, isInside, animClockTick and projectileFactor to
 * throttle entities. cast checks the ability option, unlock and per-player cooldown before filling
 * those fields, while flashPulse fills them with no checks; both broadcast the new state to
 * clients. onPlayerTick then counts down only on the owner's ticks, moves the centre with the
 * owner, rebroadcasts every 10 ticks and clears with an "off" broadcast at zero. A new cast or
 * pulse replaces whatever field exists, even one owned by another player.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.TelroraOptions;
import com.telrora.adapt.Track;
import com.telrora.advancement.TelroraAdvancements;
import com.telrora.network.TelroraNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 极寒 / 时间减速场。
 *
 * 权威端维护一个“减速场”：在施放者周围 {@link #RADIUS} 格内，只有 1/{@link #DIVISOR} 的服务器 Tick
 * 会正常推进。状态通过 {@link com.telrora.network.TelroraNetwork#broadcastTimeSlow} 广播给客户端。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TimeSlow {

    private TimeSlow() {}

    /**
     * Every range test compares against RADIUS squared, so 24 blocks becomes 576.
     */
    public static final double RADIUS = 24.0;
    /** 范围内每 DIVISOR 个服务端 Tick 才推进 1 次实体逻辑。 */
    public static final int DIVISOR = 5;
    /** 持续时间：100 Tick（5 秒）。 */
    public static final int DURATION_TICKS = 100;
    /**
     * The cooldown counts from the cast, not from the field's end, so with a 100-tick duration the
     * owner can cast again 40 ticks after the field ends.
     */
    public static final int COOLDOWN_TICKS = 140;
    /**
     * Unlocked once the ATTACK adaptation value for any single boss in BOSSES reaches this value.
     */
    public static final float UNLOCK = 2.0F;

    /**
     * Each ID is prefixed with "entity:" to form the adaptation key, for example
     * "entity:minecraft:wither".
     */
    private static final String[] BOSSES = {
            "minecraft:wither",
            "minecraft:ender_dragon",
            "minecraft:warden"
    };

    // ---- 权威端状态（单玩家实例） ----
    private static volatile boolean active;
    /**
     * These fields are written by cast, flashPulse, set, clear and the tick and logout handlers,
     * and read by the entity queries; volatile makes each write visible to other threads.
     */
    private static volatile Vec3 center = Vec3.f_82478_;
    @Nullable
    private static volatile UUID owner;
    private static volatile ResourceKey<Level> dimension = Level.f_46428_;
    /**
     * Only cast, flashPulse and clear assign this, and only onPlayerTick decrements it; set leaves
     * it unchanged.
     */
    private static volatile int remaining;
    private static final Map<UUID, Long> LAST_CAST = new ConcurrentHashMap<>();

    // ---- 查询 ----

    public static boolean unlocked(Player player) {
        // Returns true as soon as one boss reaches UNLOCK, so the order of BOSSES does not matter.
        AdaptationData d = AdaptationManager.data(player);
        for (String boss : BOSSES) {
            if (d.get(Track.ATTACK, "entity:" + boss) >= UNLOCK) return true;
        }
        return false;
    }

    /** 返回对各 Boss 攻击适应度中最高值的百分比。 */
    public static int bestPercent(Player player) {
        AdaptationData d = AdaptationManager.data(player);
        // Starting at 0 means a player with no boss adaptation, or only values at or below 0, is
        // reported as percent(0).
        float best = 0F;
        for (String boss : BOSSES) {
            best = Math.max(best, d.get(Track.ATTACK, "entity:" + boss));
        }
        return AdaptationManager.percent(best);
    }

    /** 权威减速场是否处于激活状态。 */
    public static boolean isActive() {
        return active;
    }

    @Nullable
    public static UUID owner() {
        return owner;
    }

    /** 直接设置减速场状态。 */
    public static void set(boolean on, Vec3 at, @Nullable UUID by, ResourceKey<Level> dim) {
        // The countdown keeps its old value, so if set switches the field on while remaining is 0,
        // the owner's next tick drops it to -1 and clears the field at once.
        active = on;
        center = at;
        owner = by;
        dimension = dim;
    }

    public static ResourceKey<Level> dimension() {
        return dimension;
    }

    /** 清除减速场状态。 */
    public static void clear() {
        // Centre and dimension keep their last values; every query checks active first, so those
        // values are not read while the field is off. No broadcast is sent here, so callers that
        // need clients to know must send one.
        active = false;
        owner = null;
        remaining = 0;
    }

    // ---- 实体查询法：用于判断应该执行推进或跳过逻辑 ----

    /**
     * {@code true} 意味着该实体应该在本 Tick 被跳过（拒绝推进）。
     * 施放者、投射物及范围外的实体不会被跳过。
     */
    public static boolean shouldSkip(Entity entity) {
        if (!active) return false;
        if (entity.m_213877_()) return false;
        if (!entity.m_9236_().m_46472_().equals(dimension)) return false;
        if (entity instanceof Projectile) return false;
        // The owner is read once into a local so the null check and the comparison use the same
        // value.
        UUID own = owner;
        if (own != null && own.equals(entity.m_20148_())) return false;
        if (entity.m_20238_(center) > RADIUS * RADIUS) return false;
        // Uses the level's game time, so every throttled entity in that level moves on the same
        // tick: at times 100 to 104, only 100 (100 % 5 == 0) moves, then 105, and so on.
        long t = entity.m_9236_().m_46467_();
        return (t % DIVISOR) != 0L;
    }

    /** {@code true} 意味着该实体在减速场范围内（施放者除外）。 */
    public static boolean isInside(Entity entity) {
        // Unlike shouldSkip, projectiles count as inside here, which lets projectileFactor slow
        // them.
        if (!active) return false;
        if (entity.m_213877_()) return false;
        if (!entity.m_9236_().m_46472_().equals(dimension)) return false;
        UUID own = owner;
        if (own != null && own.equals(entity.m_20148_())) return false;
        // An entity exactly at RADIUS is inside, matching shouldSkip, which only skips entities at
        // RADIUS or closer.
        return entity.m_20238_(center) <= RADIUS * RADIUS;
    }

    /**
     * 范围内的实体仅在每 DIVISOR 个 Tick 中的一个 Tick 推进动画时钟。
     */
    public static boolean animClockTick(Entity entity) {
        if (!isInside(entity)) return false;
        // Returns false outside the field, so it only reports the one-in-DIVISOR beat for entities
        // inside.
        return (entity.m_9236_().m_46467_() % DIVISOR) == 0L;
    }

    /** 投射物速度系数：场内 20%，场外 100%。 */
    public static float projectileFactor(Entity entity) {
        // The 0.2 is a separate constant and matches 1/DIVISOR only while DIVISOR is 5.
        return isInside(entity) ? 0.2F : 1.0F;
    }

    // ---- cast / flashPulse ----

    public static void cast(ServerPlayer player) {
        // Checks run in order (option, unlock, cooldown), and the cooldown is recorded only after
        // all three pass, so refused casts do not use it up.
        if (!TelroraOptions.ability(player, "time_slow")) {
            player.m_5661_(Component.m_237115_("chat.telrora.ability.disabled")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!unlocked(player) && !ShadowDomain.empowers(player)) {
            player.m_5661_(Component.m_237110_(
                            "chat.telrora.timeslow.locked", bestPercent(player))
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        long now = player.m_9236_().m_46467_();
        Long last = LAST_CAST.get(player.m_20148_());
        if (last != null && now - last < COOLDOWN_TICKS) {
            // Rounds down to seconds and adds 1, so the message never shows 0: with 30 ticks gone,
            // (140 - 30) / 20 + 1 = 6; with 139 gone, 1 / 20 + 1 = 1.
            int left = (int) ((COOLDOWN_TICKS - (now - last)) / 20) + 1;
            player.m_5661_(Component.m_237110_(
                            "chat.telrora.timeslow.cooling", left)
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        LAST_CAST.put(player.m_20148_(), now);

        // Overwrites any field already running, including another player's, because there is only
        // one set of state.
        active = true;
        center = player.m_20182_();
        owner = player.m_20148_();
        dimension = player.m_9236_().m_46472_();
        remaining = DURATION_TICKS;
        // The dimension goes to clients as its resource location string.
        TelroraNetwork.broadcastTimeSlow(
                player, true, center, player.m_20148_(), dimension.m_135782_().toString());
        TelroraAdvancements.onTimeSlow(player);
        player.m_5661_(Component.m_237115_("chat.telrora.timeslow.on")
                .m_130940_(ChatFormatting.AQUA), true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.9F, 0.55F);
    }

    /**
     * 短暂激活减速场，不检查解锁也不计入冷却。
     * 持续时间取当前剩余时间与 ticks 的较大值。
     */
    public static void flashPulse(ServerPlayer player, int ticks) {
        // Only acts on a server level, so a client-side call changes nothing.
        if (!(player.m_9236_() instanceof ServerLevel)) return;
        active = true;
        center = player.m_20182_();
        owner = player.m_20148_();
        dimension = player.m_9236_().m_46472_();
        // Keeps the longer countdown: remaining 60 and ticks 20 gives 60. The centre and owner
        // still move to this player.
        remaining = Math.max(remaining, ticks);
        TelroraNetwork.broadcastTimeSlow(
                player, true, center, player.m_20148_(), dimension.m_135782_().toString());
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7F, 0.4F);
    }

    // ---- Events ----

    /** 施放者每个服务端 Tick 倒计时减一，场域跟随其移动并定期刷新广播。 */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the countdown drops once per player tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!active) return;
        UUID own = owner;
        // Active with no owner has no one to count down, so the field is cleared at once without a
        // broadcast.
        if (own == null) {
            clear();
            return;
        }
        // Other players' ticks are ignored, so time passes only while the owner is ticking. From a
        // cast's 100, the field ends on the owner's 100th tick.
        if (!own.equals(player.m_20148_())) return;
        remaining--;
        if (remaining <= 0) {
            clear();
            TelroraNetwork.broadcastTimeSlow(
                    player, false, Vec3.f_82478_, null, player.m_9236_().m_46472_().m_135782_().toString());
            return;
        }
        // The centre and its dimension follow the owner every tick, but clients only hear of them
        // every 10 ticks, so their copy can lag by up to 9 ticks.
        center = player.m_20182_();
        dimension = player.m_9236_().m_46472_();
        // From a start of 100, rebroadcasts happen at 90, 80 and so on down to 10; at 0 the branch
        // above sends "off" instead.
        if (remaining % 10 == 0) {
            TelroraNetwork.broadcastTimeSlow(
                    player, true, center, own, dimension.m_135782_().toString());
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the owner's logout ends the field; other players leaving do not affect it.
        UUID own = owner;
        if (own == null) return;
        if (!own.equals(event.getEntity().m_20148_())) return;
        // The dimension is read before clear so the "off" broadcast names the field's dimension.
        String dim = dimension.m_135782_().toString();
        clear();
        if (event.getEntity() instanceof ServerPlayer sp) {
            TelroraNetwork.broadcastTimeSlow(
                    sp, false, Vec3.f_82478_, null, dim);
        }
    }
}
