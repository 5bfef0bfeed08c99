/*
 * Awards the mod's advancements from gameplay hooks and two Forge events. Every award goes through
 * grant, which looks up telrora:<id> on the server and completes the advancement's one criterion,
 * triggered. A missing advancement only logs a warning. The static on* methods are called by other
 * code; onPlayerDeath and onChangedDimension are event subscribers. DOMAIN reads the completion of
 * the three barrier advancements through isDone, so it relies on onAdapt having granted them
 * first.
 */
package com.telrora.advancement;

import com.telrora.TelroraMod;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.handler.WheelHandler;
import com.telrora.skill.ShadowDive;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 成就触发。
 *
 * <p>成就内容全走 data：{@code data/telrora/advancements/*.json}。<b>文件名 = 成就 id</b>。
 * 颁发走 {@code grant}：找不到成就时打 warn。</p>
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TelroraAdvancements {
    private TelroraAdvancements() {}

    // 文件名 = id（改名 → grant 找不到 → 日志里的 warn）。
    /** 戴上转轮。 */
    public static final String FIRST_WHEEL = "first_wheel";
    /** 戴着转轮死亡。 */
    public static final String DIE_AS_TELRORA = "die_as_telrora";
    /** 某个适应进度到 100%。 */
    public static final String ADAPT_FULL = "adapt_full";
    /** 某个攻击项到 100%。 */
    public static final String ATTACK_FULL = "attack_full";
    /** 某个适应进度到 1000%。 */
    public static final String ADAPT_TENFOLD = "adapt_tenfold";
    /** 学会斩击。 */
    public static final String LEARN_SLASH = "learn_slash";
    /** 学会火箭（fire_arrow）。 */
    public static final String LEARN_FLAME = "learn_flame";
    /** daily:sprint 项到 200%。 */
    public static final String SPRINT_200 = "sprint_200";
    /** 某个火焰类防御项到 100%。 */
    public static final String ADAPT_FIRE = "adapt_fire";
    /** 影潜中触发适应。 */
    public static final String ADAPT_IN_SHADOW = "adapt_in_shadow";
    /** 首次分析首领。 */
    public static final String ANALYZE_BOSS = "analyze_boss";
    /** 学会瞬移。 */
    public static final String LEARN_TELEPORT = "learn_teleport";
    /** 首次使用时间减缓。 */
    public static final String TIME_SLOW = "time_slow";
    /** 首次用空间切割击杀。 */
    public static final String SPACE_CUT_KILL = "space_cut_kill";
    /** 首次投掷武器。 */
    public static final String THROWN_WEAPON = "thrown_weapon";
    /** 日常项 daily:cave 到 100%。 */
    public static final String BARRIER_1 = "barrier_1";
    /** 防御项 swarm 到 100%。 */
    public static final String BARRIER_2 = "barrier_2";
    /** 攻击项 entity:minecraft:enderman 到 100%。 */
    public static final String BARRIER_3 = "barrier_3";
    /** 三项壁垒齐全后进入末地。 */
    public static final String DOMAIN = "domain";

    /** advancement 的 criterion 键——全员同名。 */
    private static final String CRITERION = "triggered";
    /** 100% 档。 */
    private static final int FULL = 100;
    /** 1000% 档。 */
    private static final int TENFOLD = 1000;
    /** Sprint 项 200% 档。 */
    private static final int SPRINT_FAST = 200;

    /** {@code id → ResourceLocation} 缓存。 */
    private static final Map<String, ResourceLocation> IDS = new HashMap<>();

    // ── 颁发核心 ─────────────────────────────────────────────────────────
    /** 往给定玩家颁一项成就；非服务端玩家忽略，找不到成就时 warn。 */
    public static void grant(Player player, String achId) {
        // Players that are not ServerPlayer instances make this a no-op, so shared code can call
        // it without checking sides.
        if (!(player instanceof ServerPlayer sp)) return;
        MinecraftServer server = sp.m_20194_();
        if (server == null) return;
        // Looks the advancement up as telrora:<id>, so each constant must match a JSON file name
        // under data/telrora/advancements.
        Advancement adv = server.m_129889_().m_136041_(location(achId));
        if (adv == null) {
            TelroraMod.LOGGER.warn("[telrora] 找不到成就 {} —— 检查 data/telrora/advancements/{}.json 是否在 jar 里",
                    achId, achId);
            return;
        }
        // Awards the criterion named triggered, so each advancement JSON must use that criterion
        // name for this to complete it.
        sp.m_8960_().m_135988_(adv, CRITERION);
    }

    /** 该成就是否已完成。 */
    private static boolean isDone(ServerPlayer sp, String achId) {
        MinecraftServer server = sp.m_20194_();
        if (server == null) return false;
        Advancement adv = server.m_129889_().m_136041_(location(achId));
        if (adv == null) return false;
        // Reports whether the whole advancement is done. An unknown id or a missing server reads
        // as not done.
        return sp.m_8960_().m_135996_(adv).m_8193_();
    }

    /** id → telrora 名字空间下的 ResourceLocation（懒缓存）。 */
    private static ResourceLocation location(String achId) {
        // Builds one ResourceLocation per id on first use and reuses it afterwards.
        return IDS.computeIfAbsent(achId, id -> new ResourceLocation("telrora", id));
    }

    // ── 戴上转轮 ─────────────────────────────────────────────────────────
    public static void onWheelGranted(Player player) {
        grant(player, FIRST_WHEEL);
    }

    // ── 戴着转轮死亡 ─────────────────────────────────────────────────────
    /**
     * 以最低优先级监听，并接收已取消的事件，但取消过的死亡不算，直接跳过。
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onPlayerDeath(LivingDeathEvent event) {
        // LOWEST priority makes this listener run after the others, so a cancellation by any of
        // them is seen here.
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!WheelHandler.hasWheel(sp)) return;
        grant(sp, DIE_AS_TELRORA);
    }

    // ── 适应进度 ─────────────────────────────────────────────────────────
    /**
     * 适应进度更新时调用，按 (track, key) 和当前百分比颁发对应成就。
     */
    public static void onAdapt(Player player, Track track, String key, float progress) {
        int pct = AdaptationManager.percent(progress);
        // Granted on any adaptation update made while diving, whatever the track or percentage.
        if (ShadowDive.diving(player)) grant(player, ADAPT_IN_SHADOW);
        // One call can grant several advancements. A DEFENSE update on damage:minecraft:lava at
        // 100 grants ADAPT_FULL and ADAPT_FIRE. An ATTACK update on entity:minecraft:enderman at
        // 1000 grants ADAPT_FULL, ATTACK_FULL, ADAPT_TENFOLD and BARRIER_3.
        if (pct >= FULL) grant(player, ADAPT_FULL);
        if (track == Track.ATTACK && pct >= FULL) grant(player, ATTACK_FULL);
        if (pct >= TENFOLD) grant(player, ADAPT_TENFOLD);
        // daily:sprint at 150 grants ADAPT_FULL only; at 200 it also grants SPRINT_200.
        if (track == Track.DAILY && "daily:sprint".equals(key) && pct >= SPRINT_FAST) {
            grant(player, SPRINT_200);
        }
        // 火焰类：on_fire / in_fire / lava 三类伤害归并。
        if (track == Track.DEFENSE && isFlame(key) && pct >= FULL) grant(player, ADAPT_FIRE);
        // A barrier needs 100 on one exact (track, key) pair. The same key on another track maps
        // to nothing.
        if (pct >= FULL) {
            String barrier = barrierOf(track, key);
            if (barrier != null) {
                grant(player, barrier);
            }
        }
    }

    /** 三项壁垒对应的 (track, key)；不在其列返回 null。 */
    private static String barrierOf(Track track, String key) {
        if (track == Track.DAILY && "daily:cave".equals(key)) return BARRIER_1;
        if (track == Track.DEFENSE && "swarm".equals(key)) return BARRIER_2;
        if (track == Track.ATTACK && "entity:minecraft:enderman".equals(key)) return BARRIER_3;
        return null;
    }

    private static boolean isFlame(String key) {
        return "damage:minecraft:on_fire".equals(key)
            || "damage:minecraft:in_fire".equals(key)
            || "damage:minecraft:lava".equals(key);
    }

    // ── 技能 ─────────────────────────────────────────────────────────────
    public static void onSlashLearned(Player player) {
        grant(player, LEARN_SLASH);
    }

    /** 学会技能后调用；只有 teleport 和 fire_arrow 有对应成就。 */
    public static void onAbilityLearned(Player player, String abilityId) {
        // Any other id, such as space_cut or shadow_dive, grants nothing.
        if ("teleport".equals(abilityId)) grant(player, LEARN_TELEPORT);
        else if ("fire_arrow".equals(abilityId)) grant(player, LEARN_FLAME);
    }

    public static void onTimeSlow(Player player) {
        grant(player, TIME_SLOW);
    }

    public static void onAnalyze(Player player) {
        grant(player, ANALYZE_BOSS);
    }

    public static void onSpaceCutKill(Player player) {
        grant(player, SPACE_CUT_KILL);
    }

    public static void onThrown(Player player) {
        grant(player, THROWN_WEAPON);
    }

    // ── 维度跨界 ──────────────────────────────────────────────────────────
    /** 三项壁垒已完成 + 进入末地 → 颁 DOMAIN。 */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Only the destination of this change is checked, and no state is kept between events. A
        // player who finishes the barriers after arriving must enter the Level.f_46430_ dimension
        // again to get DOMAIN.
        if (!Level.f_46430_.equals(event.getTo())) return;
        if (!isDone(sp, BARRIER_1) || !isDone(sp, BARRIER_2) || !isDone(sp, BARRIER_3)) return;
        grant(sp, DOMAIN);
    }
}
