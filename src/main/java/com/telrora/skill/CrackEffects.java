/*
 * Runs crack effects when a player hits a creature. apply first renews the buffs stored for that
 * creature type in the player's AnalyzeData. It then collects the owned crack names that match a
 * Kind, are not yet spent and are off cooldown, picks one at random and passes it to fire. fire
 * dispatches to the other skill classes or to the local strike, cut and clearMinions helpers, then
 * plays particles and a sound. Cooldown and spent-crack state are read from and written back to
 * AnalyzeData within each apply call.
 */
package com.telrora.skill;

import com.telrora.adapt.AnalyzeData;
import com.telrora.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 破解效果的触发：从玩家对该生物已获得的破解中随机挑一条就绪的施放。
 *
 * <p>每种效果有 80 tick 冷却；除百分比斩外，每条对同一种生物只触发一次。
 */
public final class CrackEffects {

    private static final int COOLDOWN = 80; // 4 秒
    private static final int NO_HEAL_TICKS = 160;
    private static final int MARK_TICKS = 160;
    private static final int LOCK_TICKS = 50;
    /** 传送锁定时长。 */
    private static final int TELEPORT_LOCK_TICKS = 80;
    /** buff 持续时间：每次施加 10 秒。 */
    private static final int BUFF_TICKS = 200;
    /** 清随从半径。 */
    private static final double MINION_RANGE = 16.0;

    // 削减属性用固定 modifier 槽 + 累加截断，同一属性重复命中叠加但不超过上限。
    public static final UUID ID_MAX_HEALTH = UUID.fromString("8a1f5c30-2d47-4b19-9e63-71c0a4f8d2b5");
    public static final UUID ID_ARMOR = UUID.fromString("c4e29b71-5f83-4a06-8d1c-3b7e5a902f64");
    public static final UUID ID_ATTACK = UUID.fromString("17d6a8c2-90b4-4e75-a3f8-6c2d1e804b39");

    private CrackEffects() {}

    /**
     * 命中时施加破解：先续上该生物绑定的 Buff，再从已获得的破解中随机触发一条就绪的效果。
     */
    public static void apply(Player player, LivingEntity victim, String entityId, float damage) {
        // When m_21224_ is true for the victim nothing happens, not even the buff renewal.
        if (victim.m_21224_()) return;

        AnalyzeData data = AnalyzeData.of(player);
        // Buffs are renewed on every hit, whether or not any crack is owned or ready.
        applyBuffs(player, data, entityId);

        List<String> draw = data.cracks(entityId);
        if (draw.isEmpty()) return;

        List<String> fired = data.fired(entityId);
        // Cooldowns are looked up by kind id alone, not by creature, so a kind fired on one
        // creature type is also cooling down for every other.
        long now = player.m_9236_().m_46467_();
        List<CrackPool.Kind> ready = new ArrayList<>();
        for (String name : draw) {
            // Stored names that no longer match a Kind give null and are skipped rather than
            // failing the hit.
            CrackPool.Kind kind = kindOf(name);
            if (kind == null) continue;
            if (!isRepeatable(kind) && fired.contains(name)) continue; // 非可重复项：对这种生物已触发过
            if (now < data.cooldownUntil(kind.id())) continue; // 冷却未结束
            ready.add(kind);
        }
        if (ready.isEmpty()) return;

        // m_188503_ with ready.size() gives the index into the ready list; the 80-tick cooldown is
        // written only after fire returns.
        CrackPool.Kind kind = ready.get(player.m_217043_().m_188503_(ready.size()));
        fire(player, victim, kind, damage);
        data.setCooldownUntil(kind.id(), now + COOLDOWN);
        // Only non-repeatable kinds are recorded as spent, which keeps PERCENT_DAMAGE in the draw
        // on later hits.
        if (!isRepeatable(kind)) data.markFired(entityId, kind.name());
    }

    /** 只有百分比斩可以重复触发。 */
    private static boolean isRepeatable(CrackPool.Kind kind) {
        return kind == CrackPool.Kind.PERCENT_DAMAGE;
    }

    /** 给玩家施加该生物绑定的 Buff，持续 BUFF_TICKS。 */
    private static void applyBuffs(Player player, AnalyzeData data, String entityId) {
        for (String id : data.buffs(entityId)) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_(id));
            if (effect == null) continue;
            player.m_7292_(new MobEffectInstance(effect, BUFF_TICKS, 0, true, false, true));
        }
    }

    private static void fire(Player player, LivingEntity victim, CrackPool.Kind kind, float damage) {
        switch (kind) {
            case PERCENT_DAMAGE -> SukunaCleave.perform(player, victim);
            // True damage is 30% of the hit with a floor of 4: a 10 hit gives max(4, 3) = 4, and a
            // 20 hit gives 6.
            case TRUE_DAMAGE -> strike(player, victim, Math.max(4.0F, damage * 0.3F));
            case PENETRATE -> strike(player, victim, 10.0F);
            // Each cut accumulates on its own fixed UUID. Max health loses 0.02 of multiplier per
            // fire down to -0.8 (40 fires), and armor loses 2 points down to -20 (10 fires).
            // Attack loses 0.08 down to -0.6, where the eighth fire would reach -0.64 and is
            // clamped.
            case CUT_MAX_HEALTH -> cut(victim, Attributes.f_22276_, ID_MAX_HEALTH, -0.02, true, -0.8);
            case CUT_ARMOR -> cut(victim, Attributes.f_22284_, ID_ARMOR, -2.0, false, -20.0);
            case CUT_DAMAGE -> cut(victim, Attributes.f_22281_, ID_ATTACK, -0.08, true, -0.6);
            case NO_HEAL -> NoHeal.mark(victim, NO_HEAL_TICKS);
            case BLEED -> EternalBleeding.cut(player, victim);
            case MARK -> { // 虚弱+缓慢
                boolean weakened = victim.m_7292_(
                        new MobEffectInstance(MobEffects.f_19613_, MARK_TICKS, 1, true, false, true));
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, MARK_TICKS, 1, true, false, true));
                // 虚弱未能施加时补一次真伤，保证这条一定有效果。
                if (!weakened) strike(player, victim, 8.0F); // 兜底
            }
            case LOCK_MOVE, LOCK_TELEPORT -> {
                boolean teleport = kind == CrackPool.Kind.LOCK_TELEPORT;
                // LOCK_TELEPORT locks for 80 ticks and LOCK_MOVE for 50, both through the same
                // SpaceLock call.
                SpaceLock.lock(victim, teleport ? TELEPORT_LOCK_TICKS : LOCK_TICKS);
            }
            case CLEAR_MINION -> clearMinions(victim);
            case VOID_DOMAIN -> VoidDomain.open(player);
            default -> { }
        }
        // Particles and sound play for every kind, even when the chosen helper returned early.
        effect(player, victim);
    }

    private static void strike(Player player, LivingEntity victim, float amount) {
        // Non-positive amounts and victims with m_21224_ true are skipped, which also applies to
        // the MARK fallback.
        if (amount <= 0 || victim.m_21224_()) return;
        victim.f_19802_ = 0;
        victim.m_6469_(ModDamageTypes.trueDamage(player), amount);
    }

    /**
     * 属性削减：同 id 的 modifier 先撤后加，按累计量截断到 cap。
     * usePercent=true 用 MULTIPLY_TOTAL，false 用 ADDITION。
     */
    private static void cut(LivingEntity target, Attribute attribute, UUID id, double amount, boolean usePercent, double cap) {
        // A target without this attribute is left unchanged.
        AttributeInstance instance = target.m_21051_(attribute);
        if (instance == null) return;
        AttributeModifier old = instance.m_22111_(id);
        double current = old == null ? 0.0 : old.m_22218_();
        // The new total is clamped toward cap. With current -0.56, amount -0.08 and cap -0.6, the
        // sum -0.64 becomes -0.6; a positive amount would be capped from above instead.
        double next = amount < 0
                ? Math.max(cap, current + amount)
                : Math.min(cap, current + amount);
        // Removing the old modifier before adding the new one keeps a single modifier under this
        // UUID carrying the running total.
        if (old != null) instance.m_22120_(id);
        instance.m_22118_(new AttributeModifier(id, "telrora_crack", next,
                usePercent ? AttributeModifier.Operation.MULTIPLY_TOTAL
                        : AttributeModifier.Operation.ADDITION));
    }

    private static void clearMinions(LivingEntity target) {
        // Looks inside the target's bounding box expanded by MINION_RANGE, excluding the target
        // itself and entities whose m_6084_ is false.
        for (LivingEntity other : target.m_9236_().m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(MINION_RANGE), e -> e != target && e.m_6084_())) {
            // Only entities whose m_269323_ is this same target instance are removed; minions of
            // other creatures stay.
            if (other instanceof OwnableEntity ownable && ownable.m_269323_() == target) {
                other.m_146870_();
            }
        }
    }

    private static void effect(Player player, LivingEntity victim) {
        // Particles are sent only when the player's level is a ServerLevel; the sound call runs in
        // either case.
        if (player.m_9236_() instanceof ServerLevel level) {
            // Spawns 12 particles centred 0.6 of m_20206_ above m_20186_, spread 0.4 of m_20205_
            // sideways and 0.3 of m_20206_ vertically.
            level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(),
                    12, victim.m_20205_() * 0.4, victim.m_20206_() * 0.3, victim.m_20205_() * 0.4, 0.1);
        }
        player.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    private static CrackPool.Kind kindOf(String name) {
        try {
            // valueOf throws on unknown names; catching the exception turns them into null for
            // apply to skip.
            return CrackPool.Kind.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
