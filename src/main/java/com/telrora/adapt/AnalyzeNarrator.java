/*
 * Reports a first-time analysis of a strong target to the attacking player as chat lines, some at
 * once and some after a delay. onAttack captures the target's numbers at hit time, tags the
 * player's AnalyzeData with flyer/teleport immediately, and queues two closures in a per-player
 * list. The server player tick counts those entries down and runs them when due, so the delayed
 * resistance line compares the stored value against the target's state at that later moment. DONE
 * is shared across all players, so a target UUID is narrated once until it is evicted from the
 * 256-entry list.
 */
package com.telrora.adapt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 解析叙事：首次攻击高血量目标时在聊天栏逐行报告。
 *
 * <p>命中即显示开场两行 → 1.5 秒后显示数值结果、目标档案（身份 + 生态标签）、
 * 抵抗报告与飞行/瞬移提示 → 2.5 秒后显示特征汇总。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AnalyzeNarrator {

    /** 延迟（tick）：结果与档案在 1.5 秒后，特征汇总在 2.5 秒后。 */
    private static final int RESULT_DELAY = 30;
    /**
     * Counted from the same attack as RESULT_DELAY, not after it, so the trait summary arrives 20
     * ticks after the result lines.
     */
    private static final int TARGET_DELAY = 50;

    /**
     * Keyed by player UUID. Entries stay until they run or clear drops the whole list, and a list
     * that has been drained stays in the map as an empty list.
     */
    private static final Map<UUID, List<Pending>> QUEUE = new ConcurrentHashMap<>();

    /** 已解析过的目标——开场只说一次。有界，最多记 256 个。 */
    private static final List<UUID> DONE = new ArrayList<>();

    private AnalyzeNarrator() {}

    /** 服务端：玩家攻击一个目标。 */
    public static void onAttack(Player player, LivingEntity target) {
        // Skips the call when the level's f_46443_ flag is set, so narration happens only on the
        // server side, as the method doc says.
        if (player.m_9236_().f_46443_) return;
        // A target whose m_21233_ value is below MIN_SPECIAL_HP (100) is ignored. For example,
        // 99.5 is skipped and 100 passes.
        if (target == null || target == player || target.m_21233_() < AnalyzeTracker.MIN_SPECIAL_HP) return;

        UUID id = target.m_20148_();
        // The target is marked before anything is shown, so a second hit during the delay does not
        // restart the narration.
        if (DONE.contains(id)) return;
        DONE.add(id);
        // The oldest entry (index 0) is evicted once the size passes 256, so the 257th target
        // pushes out the first, which can then be narrated again.
        if (DONE.size() > 256) DONE.remove(0);

        String name = target.m_5446_().getString();
        line(player, Component.m_237110_("chat.telrora.analyze.begin", name).m_130940_(ChatFormatting.DARK_AQUA));
        line(player, Component.m_237115_("chat.telrora.analyze.scan").m_130940_(ChatFormatting.GRAY));

        // 飞行/瞬移类型标签立即记入档案
        boolean flyer = AnalyzeTracker.canFly(target);
        boolean teleporter = AnalyzeTracker.isTeleporterType(target);
        // Tags are stored under the entity type id, not the UUID, so every mob of the same type
        // shares them.
        String entityId = AnalyzeTracker.idOf(target);
        if (flyer) AnalyzeData.of(player).addTag(entityId, AnalyzeTag.FLYER);
        if (teleporter) AnalyzeData.of(player).addTag(entityId, AnalyzeTag.TELEPORT);

        // 先记下命中时的数值；延迟显示时再与当时的血量对比
        float maxHp = target.m_21233_();
        int armor = target.m_21230_();
        double attack = attackOf(target);
        // hpBefore is frozen at hit time. reportResistance later measures the drop from this value
        // to the live value 30 ticks on.
        float hpBefore = target.m_21223_();
        String identity = identityOf(target, maxHp);
        List<String> labels = labelsOf(target);
        // The closure holds copies of the captured numbers and a reference to the live target
        // entity.
        schedule(player, RESULT_DELAY, () -> {
            // 数值结果
            line(player,
                    Component.m_237110_("chat.telrora.analyze.result",
                            num(maxHp), String.valueOf(armor), num(attack) + "（" + attackWord(attack) + "）")
                            .m_130940_(ChatFormatting.AQUA));
            // 目标档案：身份 + 生态标签
            List<String> dossier = new ArrayList<>();
            if (identity != null) dossier.add(identity);
            dossier.addAll(labels);
            // The dossier line is left out entirely when the target has no identity and no labels.
            if (!dossier.isEmpty()) {
                line(player, Component.m_237110_("chat.telrora.analyze.dossier", String.join(" · ", dossier))
                        .m_130940_(ChatFormatting.GOLD));
            }
            // Reads the target's current state when the closure runs, not the state at hit time.
            reportResistance(player, target, hpBefore, maxHp);
            if (flyer) line(player, Component.m_237115_("chat.telrora.analyze.flyer")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            if (teleporter) line(player, Component.m_237115_("chat.telrora.analyze.teleport")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        });
        // 特征汇总
        schedule(player, TARGET_DELAY, () -> {
            // Builds the summary from the hit-time numbers only, so it does not reflect any change
            // during the delay.
            String traits = traitList(maxHp, armor, attack, flyer, teleporter);
            line(player, Component.m_237110_("chat.telrora.analyze.target", traits)
                    .m_130940_(ChatFormatting.GOLD));
        });
    }

    /** 对比命中前后的血量：几乎未掉血，或掉血不足最大生命的 1% 时报告抵抗。 */
    private static void reportResistance(Player player, LivingEntity target, float hpBefore, float maxHp) {
        if (!target.m_6084_()) return; // 目标已死则不报告
        // This is the total drop over the whole delay, whatever its source. Healing can make it
        // negative, which also takes the plain resist branch. For example, with maxHp 200 and a
        // drop from 200 to 199, dealt is 1, the ratio is 0.005, below 0.01, so the tough line
        // shows "0.5". Math.max(1F, maxHp) keeps the divisor at least 1.
        float dealt = hpBefore - target.m_21223_();
        if (dealt <= 0.05F) {
            line(player, Component.m_237115_("chat.telrora.analyze.resist").m_130940_(ChatFormatting.RED));
        } else if (dealt / Math.max(1F, maxHp) < 0.01F) {
            line(player, Component.m_237110_("chat.telrora.analyze.resist.tough",
                    String.format(Locale.ROOT, "%.1f", dealt / Math.max(1F, maxHp) * 100F)).m_130940_(ChatFormatting.RED));
        }
    }

    private static double attackOf(LivingEntity target) {
        AttributeInstance attr = target.m_21051_(Attributes.f_22281_);
        // Returns 0 when the target has no attack attribute instance, which puts it in the lowest
        // word tier.
        return attr == null ? 0 : attr.m_22135_();
    }

    private static String attackWord(double attack) {
        // The tiers are checked from the top down. For example, 10 fails 20 and 12 and stops at 7,
        // giving 偏高.
        if (attack >= 20) return "致命";
        if (attack >= 12) return "极高";
        if (attack >= 7) return "偏高";
        if (attack >= 3) return "中等";
        return "偏低";
    }

    /** 目标身份：实体类型带 boss 标签即为首领，否则按最大生命分档。 */
    private static String identityOf(LivingEntity target, float maxHp) {
        // The boss tag outranks the health tiers: ≥500, ≥300, ≥200 and ≥100 in turn, and null
        // below 100.
        if (hasBossTag(target)) return "首领";
        if (maxHp >= 500F) return "世界级首领";
        if (maxHp >= 300F) return "首领";
        if (maxHp >= 200F) return "精英";
        if (maxHp >= 100F) return "强敌";
        return null;
    }

    /** 实体类型的任一 tag 路径含 boss 即视为首领。 */
    private static boolean hasBossTag(LivingEntity target) {
        // Matches "boss" as a substring of the tag path only, ignoring the namespace. Returns
        // false when the type has no registry holder.
        return ForgeRegistries.ENTITY_TYPES.getHolder(target.m_6095_())
                .map(h -> h.m_203616_().anyMatch(t -> t.f_203868_().m_135815_().contains("boss")))
                .orElse(false);
    }

    /** 生态标签：按实体类型的 tag 查表，去重后至多取三条。 */
    private static List<String> labelsOf(LivingEntity target) {
        List<String> out = new ArrayList<>();
        ForgeRegistries.ENTITY_TYPES.getHolder(target.m_6095_()).ifPresent(h ->
                h.m_203616_().forEach(t -> {
                    String word = TAG_WORDS.get(t.f_203868_().m_135815_());
                    // The order in which tags are iterated decides which three words are kept. A
                    // tag whose word is already present is skipped.
                    if (word != null && !out.contains(word) && out.size() < 3) out.add(word);
                }));
        return out;
    }

    /** 实体类型 tag 路径 → 档案词（未收录的 tag 跳过）。 */
    private static final Map<String, String> TAG_WORDS = Map.ofEntries(
            Map.entry("raiders", "灾厄"),
            Map.entry("skeletons", "骷髅"),
            Map.entry("sensitive_to_smite", "亡灵"),
            Map.entry("sensitive_to_bane_of_arthropods", "节肢"),
            Map.entry("sensitive_to_impaling", "海洋"),
            Map.entry("freeze_immune_entity_types", "免疫冻结"),
            Map.entry("freeze_hurts_extra_types", "惧寒"),
            Map.entry("fall_damage_immune", "免疫摔落"),
            Map.entry("impact_projectiles", "硬壳"),
            Map.entry("powder_snow_walkable_mobs", "能走细雪"),
            Map.entry("axolotl_hunt_targets", "水生猎物"),
            Map.entry("frog_food", "蛙食"),
            Map.entry("non_controlling_rider", "不受控骑乘"),
            Map.entry("beehive_inhabitors", "蜂巢居者"));

    /** 在聊天栏显示破解信息。 */
    public static void onCrack(Player player, String crackName) {
        // Sent at once rather than queued, so it can appear between delayed lines.
        line(player, Component.m_237110_("chat.telrora.analyze.crack", crackName)
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    // ===== 延迟队列 =====

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server counts, so each pending entry loses exactly one tick
        // per player tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        tick(event.player);
    }

    /** 服务端：推进延迟队列，到期的条目依次执行。 */
    public static void tick(Player player) {
        List<Pending> list = QUEUE.get(player.m_20148_());
        if (list == null || list.isEmpty()) return;
        List<Pending> ready = null;
        for (Pending p : list) {
            // A delay of 30 reaches 0 on the 30th call after scheduling. Any entry already at or
            // below zero fires on the next call.
            if (--p.ticks <= 0) {
                if (ready == null) ready = new ArrayList<>();
                ready.add(p);
            }
        }
        if (ready == null) return;
        // Due entries are removed before they run, so no action executes while the list is being
        // iterated.
        list.removeAll(ready);
        for (Pending p : ready) {
            try {
                p.action.run();
            } catch (Exception ignored) {
                // 坏一行不影响后续
            }
        }
    }

    /** 清空某玩家的延迟队列。 */
    public static void clear(UUID playerId) {
        // Drops every pending line for that player, including ones not yet shown.
        QUEUE.remove(playerId);
    }

    private static void schedule(Player player, int delayTicks, Runnable action) {
        // The list is created on the first schedule for a player.
        QUEUE.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>())
                .add(new Pending(delayTicks, action));
    }

    private static void line(Player player, Component text) {
        player.m_5661_(text, false);
    }

    private static String traitList(float maxHp, int armor, double attack, boolean flyer, boolean teleporter) {
        // For example, maxHp 250, armor 20, attack 10 and flyer give "高生命 · 高护甲 · 高攻击 · 飞行". Any
        // maxHp below 200 still gets 厚实生命.
        List<String> parts = new ArrayList<>();
        if (maxHp >= 400) parts.add("极高生命");
        else if (maxHp >= 200) parts.add("高生命");
        else parts.add("厚实生命");
        if (armor >= 15) parts.add("高护甲");
        if (attack >= 15) parts.add("致命攻击");
        else if (attack >= 7) parts.add("高攻击");
        if (flyer) parts.add("飞行");
        if (teleporter) parts.add("瞬移");
        return String.join(" · ", parts);
    }

    private static String num(double value) {
        // Rounds to a whole number with Locale.ROOT, using half-up rounding, so 7.5 becomes "8".
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static final class Pending {
        /**
         * A countdown that tick decrements in place, so it must stay mutable.
         */
        private int ticks;
        private final Runnable action;

        private Pending(int ticks, Runnable action) {
            this.ticks = ticks;
            this.action = action;
        }
    }
}
