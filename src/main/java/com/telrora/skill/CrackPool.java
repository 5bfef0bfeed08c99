/*
 * Decides which cracks a player earns against a creature type and records them in AnalyzeData.
 * advance takes a progress value and returns at once for creatures under 100 max health. Otherwise
 * it first tries the separate warp unlock, then walks the 50-point milestones, rolling once per
 * milestone and drawing a kind through pick, which weighs the POOL tables of every tag the
 * creature has. A successful draw stores the crack, moves the milestone on, gives the creature
 * type a buff if it has none, and notifies the player. Kind ids also form the translation keys and
 * the cooldown keys that CrackEffects uses.
 */
package com.telrora.skill;

import com.telrora.adapt.AnalyzeData;
import com.telrora.adapt.AnalyzeNarrator;
import com.telrora.adapt.AnalyzeTag;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 破解池：按生物标签加权抽取破解效果，并随进度推进抽取。
 */
public final class CrackPool {

    /**
     * Milestones above MAX_PCT are never rolled, and progress at MAX_PCT forces every remaining
     * roll to succeed.
     */
    private static final int MAX_PCT = 1000;
    private static final int STEP = 50; // 相邻两次抽取的进度间隔

    /** 虚无领域的固定权重。 */
    private static final int VOID_DOMAIN_WEIGHT = 12;

    /**
     * 效果池。权重按该生物所有标签累加。
     */
    public enum Kind {
        PERCENT_DAMAGE, TRUE_DAMAGE, CUT_MAX_HEALTH, CUT_ARMOR, CUT_DAMAGE,
        NO_HEAL, BLEED, MARK, PENETRATE, LOCK_MOVE, LOCK_TELEPORT, CLEAR_MINION, VOID_DOMAIN;

        public String id() {
            // Gives the lower-case name, so CUT_MAX_HEALTH becomes cut_max_health, the translation
            // suffix and the cooldown key in CrackEffects.
            return name().toLowerCase(Locale.ROOT);
        }

        public Component display() {
            return Component.m_237115_("telrora.crack." + id());
        }
    }

    /**
     * Tags without a table add nothing to a draw, and VOID_DOMAIN appears in none of the tables.
     */
    private static final Map<AnalyzeTag, Map<Kind, Integer>> POOL = new EnumMap<>(AnalyzeTag.class);

    static {
        POOL.put(AnalyzeTag.HIGH_HP, pool(Kind.PERCENT_DAMAGE, 60, Kind.CUT_MAX_HEALTH, 25, Kind.TRUE_DAMAGE, 15));
        POOL.put(AnalyzeTag.FAST_HEAL, pool(Kind.NO_HEAL, 62, Kind.BLEED, 22, Kind.MARK, 16));
        POOL.put(AnalyzeTag.LOCK_BLOOD, pool(Kind.TRUE_DAMAGE, 55, Kind.PENETRATE, 28, Kind.MARK, 17));
        POOL.put(AnalyzeTag.HIGH_ARMOR, pool(Kind.PENETRATE, 60, Kind.CUT_ARMOR, 24, Kind.TRUE_DAMAGE, 16));
        POOL.put(AnalyzeTag.HIGH_REDUCTION, pool(Kind.TRUE_DAMAGE, 58, Kind.CUT_ARMOR, 24, Kind.MARK, 18));
        POOL.put(AnalyzeTag.DODGE, pool(Kind.LOCK_MOVE, 55, Kind.LOCK_TELEPORT, 25, Kind.TRUE_DAMAGE, 20));
        POOL.put(AnalyzeTag.IMMUNE_DEBUFF, pool(Kind.CUT_MAX_HEALTH, 45, Kind.CUT_DAMAGE, 30, Kind.TRUE_DAMAGE, 25));
        POOL.put(AnalyzeTag.TELEPORT, pool(Kind.LOCK_TELEPORT, 60, Kind.LOCK_MOVE, 25, Kind.CUT_DAMAGE, 15));
        POOL.put(AnalyzeTag.SUMMONER, pool(Kind.CLEAR_MINION, 60, Kind.CUT_DAMAGE, 25, Kind.PERCENT_DAMAGE, 15));
        POOL.put(AnalyzeTag.PHASE, pool(Kind.TRUE_DAMAGE, 55, Kind.PENETRATE, 25, Kind.CUT_MAX_HEALTH, 20));
        POOL.put(AnalyzeTag.FLYER, pool(Kind.LOCK_MOVE, 50, Kind.PENETRATE, 30, Kind.CUT_MAX_HEALTH, 20));
    }

    private CrackPool() {}

    private static Map<Kind, Integer> pool(Object... pairs) {
        Map<Kind, Integer> map = new LinkedHashMap<>();
        // Arguments are read in order as Kind, weight pairs; a trailing unpaired element is
        // ignored, and a wrong type throws ClassCastException during class initialisation.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((Kind) pairs[i], (Integer) pairs[i + 1]);
        }
        return map;
    }

    /** 效果的显示名；无法识别时原样返回。 */
    public static String nameOfKind(String name) {
        try {
            return Kind.valueOf(name).display().getString();
        } catch (IllegalArgumentException e) {
            return name;
        }
    }

    public static Component nameOf(String entityId) {
        ResourceLocation id = ResourceLocation.m_135820_(entityId);
        // An id that m_135820_ cannot parse falls back to the raw string as literal text.
        if (id == null) return Component.m_237113_(entityId);
        // The entity registry is defaulted (pig), so an unregistered id is checked with containsKey.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(id) ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
        return type == null ? Component.m_237113_(entityId) : type.m_20676_();
    }

    public static List<AnalyzeTag> tagsOf(AnalyzeData data, String entityId) {
        List<AnalyzeTag> out = new ArrayList<>();
        // Tags come out in AnalyzeTag declaration order, which fixes the order pick builds its
        // weights in.
        for (AnalyzeTag tag : AnalyzeTag.values()) {
            if (data.hasTag(entityId, tag)) out.add(tag);
        }
        return out;
    }

    /** 推进破解进度：每个 50 的里程碑掷一次，一次调用最多连续抽取 12 条。 */
    public static void advance(Player player, AnalyzeData data, String entityId, int pct) {
        // Creatures under 100 max health skip both the crack draws and the warp unlock.
        if (data.maxHealth(entityId) < 100.0F) return; // 弱怪不参与
        advanceWarp(player, data, entityId, pct);
        // The warp check above still runs when progress is below the first crack milestone.
        if (pct < STEP) return;
        // At most 12 milestones are processed per call; any still reached wait for the next call.
        for (int guard = 0; guard < 12; guard++) {
            int milestone = data.nextDraw(entityId);
            if (milestone > MAX_PCT) return;
            if (pct < milestone) return;
            // 越过里程碑越多，抽中概率越高。
            double chance = (pct - milestone) / (double) STEP;
            boolean forced = pct >= MAX_PCT; // 满 1000 必中
            if (forced || player.m_217043_().m_188500_() < chance) {
                Kind picked = pick(player, data, entityId);
                if (picked != null) {
                    data.addCrack(entityId, picked.name());
                    data.setNextDraw(entityId, milestone + STEP);
                    ensureBuff(player, data, entityId);
                    // 通知玩家获得的破解。
                    AnalyzeNarrator.onCrack(player, picked.display().getString());
                } else {
                    // With nothing left to draw the milestone is not advanced, so later calls
                    // reach this point again.
                    return;
                }
            } else {
                // A failed roll also leaves the milestone in place, and a later call retries it
                // with a larger overshoot.
                return;
            }
        }
    }

    /** 从传送生物身上学会瞬移：独立于破解抽取，学会后不再判定。 */
    private static void advanceWarp(Player player, AnalyzeData data, String entityId, int pct) {
        // Warp is learned once per player across all creatures, while its milestone is kept per
        // creature type.
        if (AnalyzeData.warpLearned(player)) return;
        if (!data.hasTag(entityId, AnalyzeTag.TELEPORT)) return;
        int milestone = data.warpDraw(entityId);
        if (milestone > MAX_PCT) return;
        if (pct < milestone) return;
        // Warp milestones are 100 apart and the chance divides by 100, so pct 250 against
        // milestone 200 gives 0.5.
        double chance = (pct - milestone) / 100.0; // 越过里程碑越多，概率越高
        boolean forced = pct >= MAX_PCT; // 满 1000 必学会
        if (forced || player.m_217043_().m_188500_() < chance) {
            AnalyzeData.learnWarp(player);
            data.setWarpDraw(entityId, milestone + 100);
            player.m_5661_(Component.m_237115_("chat.telrora.warp.learned")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
            AnalyzeNarrator.onCrack(player, Component.m_237115_("telrora.ability.warp").getString());
        }
    }

    private static Kind pick(Player player, AnalyzeData data, String entityId) {
        List<String> owned = data.cracks(entityId);
        Map<Kind, Integer> weights = new LinkedHashMap<>();
        for (AnalyzeTag tag : tagsOf(data, entityId)) {
            Map<Kind, Integer> pool = POOL.get(tag);
            if (pool == null) continue;
            // TELEPORT and FLYER tables count double. boost 3 over the shared divisor 2 is the 1.5
            // factor, and boost 2 leaves the weight unchanged.
            int scale = tag == AnalyzeTag.TELEPORT || tag == AnalyzeTag.FLYER ? 2 : 1;
            for (Map.Entry<Kind, Integer> entry : pool.entrySet()) {
                if (owned.contains(entry.getKey().name())) continue;
                // 穿透、百分斩、削最大生命的权重提高到 1.5 倍
                int boost = switch (entry.getKey()) {
                    case PENETRATE, PERCENT_DAMAGE, CUT_MAX_HEALTH -> 3;
                    default -> 2;
                };
                // Multiplying before dividing leaves integer truncation to the last step. Under
                // HIGH_HP, PERCENT_DAMAGE 60 gives 60*1*3/2 = 90 and CUT_MAX_HEALTH 25 gives 37.
                // LOCK_MOVE 50 under FLYER gives 100. Weights from several tags add up.
                weights.merge(entry.getKey(), entry.getValue() * scale * boost / 2, Integer::sum);
            }
        }
        // 虚无领域：未获得时以固定权重加入候选。
        if (!owned.contains(Kind.VOID_DOMAIN.name())) weights.merge(Kind.VOID_DOMAIN, VOID_DOMAIN_WEIGHT, Integer::sum);
        int total = 0;
        for (int weight : weights.values()) total += weight;
        // A zero total means no unowned kind is on offer, VOID_DOMAIN included.
        if (total <= 0) return null;
        // The roll walks entries in insertion order. Weights 90, 37 and 12 give a total of 139,
        // and a roll of 100 passes the first entry with 10 left and lands on the second.
        int roll = player.m_217043_().m_188503_(total);
        for (Map.Entry<Kind, Integer> entry : weights.entrySet()) {
            roll -= entry.getValue();
            if (roll < 0) return entry.getKey();
        }
        return null;
    }

    private static final MobEffect[] BUFFS = {
            MobEffects.f_19596_, MobEffects.f_19600_, MobEffects.f_19606_, MobEffects.f_19605_,
            MobEffects.f_19617_, MobEffects.f_19598_, MobEffects.f_19603_, MobEffects.f_19607_,
            MobEffects.f_19611_, MobEffects.f_19593_
    };

    private static void ensureBuff(Player player, AnalyzeData data, String entityId) {
        // Only the first crack for a creature type assigns a buff; later draws keep it.
        if (!data.buffs(entityId).isEmpty()) return;
        MobEffect buff = BUFFS[player.m_217043_().m_188503_(BUFFS.length)];
        // The effect is stored as its registry key string, which CrackEffects.applyBuffs parses
        // back. An effect without a key stores nothing.
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(buff);
        if (id != null) data.addBuff(entityId, id.toString());
    }
}
