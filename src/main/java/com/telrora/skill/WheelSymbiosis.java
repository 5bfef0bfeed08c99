/*
 * Tracks which player is riding inside which living host, using two concurrent maps kept as mirror
 * images: entity id to player UUID, and player UUID to entity id. tryEnter validates a target and
 * calls enter, which writes both maps and applies the visual changes. leave and onHostDeath remove
 * both entries and undo those changes. tick re-resolves the host by id on each call and either
 * pins the player to it or forces leave when it is gone. redirect moves the player's damage onto
 * the host, and describe reports the same state for diagnostics.
 */
package com.telrora.skill;

import com.telrora.TelroraMod;
import com.telrora.handler.WheelHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * 「法轮寄生」的入口。
 *
 * 语义：持有法轮的玩家点击一个生物（或附近最近的生物）→ 该目标成为玩家的寄主：
 *  - 玩家隐身，每 tick 被钉在寄主坐标处，镜头切到寄主；
 *  - 玩家承受的伤害改由寄主承担；
 *  - 寄主死亡或失效 → 玩家被踢出并重新现身；
 *  - 同一寄主不可被两人同时寄生。
 */
public final class WheelSymbiosis
{
    private WheelSymbiosis() {}

    /** 寄主实体 id -> 寄生玩家 id */
    private static final Map<Integer, UUID> HOST_TO_PLAYER = new ConcurrentHashMap<>();
    /** 玩家 uuid -> 当前寄主实体 id */
    private static final Map<UUID, Integer> PLAYER_TO_HOST = new ConcurrentHashMap<>();
    /**
     * Amount passed to m_82400_ on the player's box to build the fallback search area in
     * resolveTarget. describe's text calls this a 6-block range.
     */
    private static final double REACH = 6.0;

    public static boolean isParasitizing(Player player)
    {
        // Only the UUID map is consulted, so a player whose host has died still counts as
        // parasitizing until tick or onHostDeath clears the entry.
        return PLAYER_TO_HOST.containsKey(player.m_20148_());
    }

    public static boolean isHost(LivingEntity entity)
    {
        return HOST_TO_PLAYER.containsKey(entity.m_19879_());
    }

    /** 仅查 HOST->PLAYER 的反向索引。 */
    public static UUID playerOf(LivingEntity host)
    {
        return HOST_TO_PLAYER.get(host.m_19879_());
    }

    /**
     * 只查、不外抛：按玩家记录的寄主 id 在玩家所在世界里实地解析当前寄主。
     * 查不到或寄主已死返回 null。
     */
    @Nullable
    public static LivingEntity hostOf(Player player)
    {
        Integer id = PLAYER_TO_HOST.get(player.m_20148_());
        if (id == null) return null;
        // The id is looked up through the player's own level, so an id with no entity there, or a
        // dead one, yields null, which tick treats as a lost host.
        Entity e = player.m_9236_().m_6815_(id);
        return e instanceof LivingEntity le && le.m_6084_() ? le : null;
    }

    /**
     * 寄生入口。客户端或已在寄生中时直接返回 false。
     *
     * @param clicked 玩家点中的实体；可为 null（=未点中实体，会落到附近生物兜底）
     * @return true 接管成功（玩家进入寄生态）；false 未进入寄生态
     */
    public static boolean tryEnter(Player player, Level level, @Nullable Entity clicked)
    {
        if (player.m_9236_().f_46443_) return false;

        if (isParasitizing(player))
        {
            return false;
        }

        // The f_46443_ guard is repeated inside tryEnter0, so the only extra check this wrapper
        // adds is the already-parasitizing one.
        return tryEnter0(player, level, clicked);
    }

    private static boolean tryEnter0(Player player, Level level, @Nullable Entity clicked)
    {
        if (player.m_9236_().f_46443_) return false;

        // ---- 诊断日志 ----
        TelroraMod.LOGGER.info("[telrora] symbiosis tryEnter: clicked={}", clicked == null ? "null" : clicked.m_6095_().toString());

        // 一票否决项：没有法轮直接拒
        if (!WheelHandler.hasWheel(player))
        {
            refuse(player, "你身上没有法轮");
            return false;
        }

        // A clicked entity that is not living falls through to the nearest-entity search instead
        // of being refused. The checks below run in a fixed order, so the player sees only the
        // first reason that matches.
        LivingEntity target = resolveTarget(player, level, clicked);

        if (target == null)
        {
            refuse(player, "附近没有可以附身的生物");
            return false;
        }
        if (target == player)
        {
            refuse(player, "不能附身自己");
            return false;
        }
        // 玩家不能作为寄主
        if (target instanceof Player)
        {
            refuse(player, "不能附身玩家");
            return false;
        }
        // 死尸不能附
        if (!target.m_6084_())
        {
            refuse(player, "它已经死了");
            return false;
        }
        // 已是别人的寄主：不可被两人同时寄生
        if (isHost(target))
        {
            refuse(player, "它已经是别人的宿主了");
            return false;
        }

        // Reached only after every refusal check has passed. The isHost test above is what keeps
        // one host from being claimed by two players.
        enter(player, target);
        return true;
    }

    /**
     * 解析寄生目标。优先取点中的活体；未点中则兜底取玩家周围 6 格范围内最近的活体。
     * 返回 null 表示范围内没有可附身的生物。
     */
    @Nullable
    private static LivingEntity resolveTarget(Player player, Level level, @Nullable Entity clicked)
    {
        // A clicked living entity is chosen without any distance check against REACH. Only when
        // nothing usable was clicked is m_45963_ given the player's coordinates and the inflated
        // box to find a candidate.
        if (clicked instanceof LivingEntity le && le != player) return le;
        return level.m_45963_(
                LivingEntity.class,
                TargetingConditions.m_148353_().m_148355_(),
                player,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_20191_().m_82400_(REACH));

    }

    /** 统一拒绝提示（让服主清楚每次匹配失败的原因，而非悄无声息）。 */
    private static void refuse(Player player, String why)
    {
        TelroraMod.LOGGER.info("[telrora] symbiosis refused: {} ({})", why, player.m_7755_().getString());
        // The reason is passed as an argument with the key chat.telrora.symbiosis.refused and
        // tinted gray, so the surrounding wording comes from the language file.
        player.m_5661_(
                Component.m_237110_("chat.telrora.symbiosis.refused", why).m_130940_(ChatFormatting.GRAY), false);
    }

    private static void enter(Player player, LivingEntity host)
    {
        int hid = host.m_19879_();
        // Both maps are written before any effect, so isParasitizing is already true when the
        // camera and particles are applied.
        HOST_TO_PLAYER.put(hid, player.m_20148_());
        PLAYER_TO_HOST.put(player.m_20148_(), hid);

        // 寄生视觉：玩家隐身，镜头切到寄主
        player.m_6842_(true);
        // Only ServerPlayer instances get the camera call. Other Player types are still hidden and
        // recorded in both maps.
        if (player instanceof ServerPlayer sp) sp.m_9213_(host); // 寄主侧镜头

        // Particles and sound play at the player's current position, before tick moves them onto
        // the host.
        dissolve(player, true);

        TelroraMod.LOGGER.info("[telrora] symbiosis enter -> {} (id={}) ({})", host.m_6095_(), hid, player.m_7755_().getString());
        player.m_5661_(Component.m_237110_("chat.telrora.symbiosis.enter", host.m_5446_())
                .m_130940_(ChatFormatting.DARK_PURPLE), false);
    }

    /**
     * 脱寄。{@code forced=true} 表示被强制踢出（如寄主失效），false 表示主动离开。
     */
    public static void leave(Player player, boolean forced)
    {
        // Removing by player first yields the host id needed to clear the reverse map. If the
        // player had no host, hid is null and the maps are untouched, yet visibility, camera,
        // effects and the message still run.
        Integer hid = PLAYER_TO_HOST.remove(player.m_20148_());
        if (hid != null) HOST_TO_PLAYER.remove(hid);

        // 脱寄：取消隐身，镜头回到玩家
        player.m_6842_(false);
        if (player instanceof ServerPlayer sp) sp.m_9213_(player);

        dissolve(player, false);

        TelroraMod.LOGGER.info("[telrora] symbiosis leave (forced={}, hostId={}) ({})", forced, hid, player.m_7755_().getString());
        player.m_5661_(Component.m_237115_(forced ? "chat.telrora.symbiosis.kicked" : "chat.telrora.symbiosis.leave")
                .m_130940_(ChatFormatting.DARK_PURPLE), false);
    }

    /** 寄主死亡时调用：踢出与之绑定的寄生玩家。 */
    public static void onHostDeath(LivingEntity host)
    {
        // Starts from the host side, the mirror of leave. If no player is bound, the method stops
        // without any effect.
        UUID pid = HOST_TO_PLAYER.remove(host.m_19879_());
        if (pid == null) return;
        PLAYER_TO_HOST.remove(pid);

        // The server may be null, and a UUID with no online player gives null. In either case only
        // the map entries are cleared here, and the player's visibility and camera are left as
        // they were.
        ServerPlayer player = host.m_9236_().m_7654_() == null ? null
                : host.m_9236_().m_7654_().m_6846_().m_11259_(pid); // 在线才能踢
        if (player != null)
        {
            player.m_6842_(false);
            player.m_9213_(player);
            dissolve(player, false);
            TelroraMod.LOGGER.info("[telrora] symbiosis host died -> kicked ({})", player.m_7755_().getString());
            player.m_5661_(Component.m_237115_("chat.telrora.symbiosis.kicked").m_130940_(ChatFormatting.RED), false);
        }
    }

    /**
     * 排错自检：把「玩家 + 寄生状态 + 当前目标类型」汇报给调用方（控制台或在线玩家）。
     */
    public static void describe(Player player, Consumer<Component> out)
    {
        out.accept(Component.m_237113_("—— 法轮寄生 · 状态 ——").m_130940_(ChatFormatting.DARK_PURPLE));
        out.accept(Component.m_237113_("持有法轮：" + (WheelHandler.hasWheel(player) ? "是" : "否")));
        // Reads the raw map rather than hostOf, so a recorded id whose entity is missing or dead
        // is still reported as parasitizing.
        Integer hid = PLAYER_TO_HOST.get(player.m_20148_());
        out.accept(Component.m_237113_("寄生中：" + (hid == null ? "否" : "是")));
        if (hid != null)
        {
            Entity host = player.m_9236_().m_6815_(hid);
            out.accept(Component.m_237113_("宿主实体 id：" + hid + " / 实地查找：" +
                    (host == null ? "找不到（会被自动踢出）" : host.m_6095_().toString())));
            if (host instanceof LivingEntity le)
            {
                out.accept(Component.m_237113_("宿主存活：" + le.m_6084_() + " / 名字：" + le.m_7755_().getString()));
            }
        }
        out.accept(Component.m_237113_("隐身中：" + player.m_20145_()));

        // 附近能附身的目标（诊断：范围内到底有没有生物）
        out.accept(Component.m_237113_("近处可附身目标：" +
                (resolveTarget(player, player.m_9236_(), null) == null
                        ? "无（6 格内没有生物）"
                        : resolveTarget(player, player.m_9236_(), null).m_7755_().getString())));
    }

    /**
     * 寄生态下每 tick 把玩家钉到寄主坐标处；寄主失效则强制脱寄。
     */
    public static void tick(Player player)
    {
        // Levels with f_46443_ set and players without a mapping return first, so hostOf only runs
        // for players who have a recorded host.
        if (player.m_9236_().f_46443_) return;
        if (!isParasitizing(player)) return;

        LivingEntity host = hostOf(player);
        if (host == null)
        {
            // 寄主死/失效：自动脱寄（玩家重新现身）
            leave(player, true);
            return;
        }

        // 位置钉到寄主身上并清零速度
        player.m_20248_(host.m_20185_(), host.m_20186_(), host.m_20189_());
        player.m_20334_(0.0, 0.0, 0.0);
        // 寄生时给寄主脚下圈一个法阵光圈
        shadow(player, host);
    }

    /**
     * 玩家受伤时改由寄主承担。
     * @return true 已改由寄主受（取消玩家原伤害）
     */
    public static boolean redirect(Player player, LivingHurtEvent event)
    {
        LivingEntity host = hostOf(player);
        // When the host is missing or m_21224_ is true, false is returned and the event is left
        // untouched, so the player takes the damage.
        if (host != null && !host.m_21224_())
        {
            // 清无敌时间后用原 source 重打，让寄主按自身抗性真实掉血
            host.f_19802_ = 0;
            // The original source and amount are reused, so an event of 6.0 becomes a 6.0 hit on
            // the host. The event is then cancelled whether or not that hit lands.
            host.m_6469_(event.getSource(), event.getAmount());
            event.setCanceled(true); // 取消原伤害（玩家不掉血）
            return true;
        }
        return false;
    }

    /** 寄生进入/离开时的粒子与音效。in=进入。 */
    private static void dissolve(Player player, boolean in)
    {
        if (!(player.m_9236_() instanceof ServerLevel sl)) { return; }
        double x = player.m_20185_();
        // Effects are centred halfway up the player: with m_20206_ at 1.8, they appear 0.9 above
        // m_20186_.
        double y = player.m_20186_() + player.m_20206_() * 0.5;
        double z = player.m_20189_();

        sl.m_8767_(ParticleTypes.f_123762_, x, y, z, 44, 0.45, 0.6, 0.45, 0.02);
        sl.m_8767_(ParticleTypes.f_123746_, x, y, z, 24, 0.40, 0.5, 0.40, 0.02);
        // The extra third burst marks entering. Both directions share the same sound, differing
        // only in pitch, 1.25 versus 0.85.
        if (in)
        {
            sl.m_8767_(ParticleTypes.f_123755_, x, y, z, 8, 0.30, 0.40, 0.30, 0.01);
        }

        sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS,
                0.8F, in ? 1.25F : 0.85F);
    }

    /**
     * 寄生时给寄主脚下撒一圈环形法阵粒子，半径随寄主体型自适应。每 4 tick 一次。
     */
    private static void shadow(Player player, LivingEntity host)
    {
        if (!(host.m_9236_() instanceof ServerLevel sl)) { return; }
        // Gated on the player's f_19797_ counter, so if tick runs every tick, the ring is drawn
        // when that counter reads 0, 4, 8 and so on.
        if (player.f_19797_ % 4 != 0) { return; }
        // For a host whose m_20205_ is 0.6, r = 0.6*0.62+0.22 = 0.592 and rz = 0.3256, giving an
        // ellipse flattened along z.
        double r = host.m_20205_() * 0.62 + 0.22; // 环形半径随寄主体型
        double rz = r * 0.55;                    // 椭圆脚底轻扁
        double y = host.m_20186_() + 0.04;       // 脚底微浮
        int n = 12;
        for (int i = 0; i < n; i++)
        {
            // Angles step by 2π/12, or 30 degrees, placing one particle with zero spread and speed
            // at each of 12 points.
            double a = (Math.PI * 2.0) * i / n;
            sl.m_8767_(ParticleTypes.f_123762_,
                    host.m_20185_() + Math.cos(a) * r, y, host.m_20189_() + Math.sin(a) * rz,
                    1, 0, 0, 0, 0);
        }
    }
}
