/*
 * Derives trait tags per entity type for a player's AnalyzeData from two server hooks. onDamage
 * stores a snapshot of the target (the m_21223_ value, the damage amount and the position) under
 * its type id. A later onSwing first sets the directly checkable tags, then compares the target
 * against that snapshot to infer teleporting, healing, dodging, lock-blood or damage reduction.
 * Without an earlier onDamage snapshot only the direct checks run. Swings at targets under
 * HP_THRESHOLD clear any record for their type instead. The flyer, teleporter and id helpers are
 * also used by AnalyzeNarrator.
 */
package com.telrora.adapt;

import com.telrora.advancement.TelroraAdvancements;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 解析特征识别——纯静态服务端函数：挥击时由 {@link #onSwing} 判定标签，
 * 造成伤害时由 {@link #onDamage} 记录血量、伤害量与位置快照。
 *
 * <p>标签按实体类型 id 存进 {@link AnalyzeData}；只处理最大生命
 * ≥ {@value #MIN_SPECIAL_HP} 的目标。
 */
public final class AnalyzeTracker {

    /**
     * A public threshold read by AnalyzeNarrator; it has the same value as HP_THRESHOLD.
     */
    public static final float MIN_SPECIAL_HP = 100.0F;

    /** 建档所需的最大生命。 */
    private static final float HP_THRESHOLD = 100;

    /** 高护甲门槛。 */
    private static final int ARMOR_THRESHOLD = 15;
    /** 锁血：实际失血低于伤害的 50%。 */
    private static final float LOCK_RATIO = 0.5F;
    /** 高减伤：实际失血低于伤害的 70%。 */
    private static final float REDUCTION_RATIO = 0.7F;
    /** 闪避：连续未掉血的攻击次数。 */
    private static final int DODGE_HITS = 3;

    /** 瞬移识别的位移距离（与上次快照的直线距离超过 5 格）。 */
    private static final double TELEPORT_DISTANCE = 5D;
    /** 召唤物搜索半径（方块）。 */
    private static final double MINION_RANGE = 16D;

    private AnalyzeTracker() {}

    /** 能否飞行：FlyingMob 子类或已知的原版飞行生物。 */
    public static boolean canFly(LivingEntity entity) {
        if (entity instanceof FlyingMob) {
            return true;
        }
        // Compares full "namespace:path" strings. Any other type that is not a FlyingMob returns
        // false.
        String id = idOf(entity);
        return id.equals("minecraft:ghast") || id.equals("minecraft:phantom")
                || id.equals("minecraft:vex") || id.equals("minecraft:bee")
                || id.equals("minecraft:parrot") || id.equals("minecraft:bat")
                || id.equals("minecraft:allay") || id.equals("minecraft:ender_dragon")
                || id.equals("minecraft:wither") || id.equals("minecraft:blaze");
    }

    /** 已知会瞬移的原版实体。 */
    public static boolean isTeleporterType(LivingEntity entity) {
        String id = idOf(entity);
        return id.equals("minecraft:enderman") || id.equals("minecraft:shulker")
                || id.equals("minecraft:endermite") || id.equals("minecraft:illusioner")
                || id.equals("minecraft:evoker");
    }

    public static String idOf(LivingEntity entity) {
        // Never returns null. Unregistered types all share the "unknown" key in the data.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id == null ? "unknown" : id.toString();
    }

    /** 服务端：玩家挥击实体（未必命中）。 */
    public static void onSwing(Player player, LivingEntity target) {
        String id = idOf(target);
        // A low-health swing wipes the whole record for that type id, tags and snapshot alike.
        if (target.m_21233_() < HP_THRESHOLD) {
            // 低血量目标不建档：清掉已有记录
            AnalyzeData low = AnalyzeData.of(player);
            if (low.hasRecord(id)) {
                low.clearRecord(id);
            }
            return;
        }
        AnalyzeData data = AnalyzeData.of(player);
        data.setMaxHealth(id, target.m_21233_());
        // The advancement hook fires on every qualifying swing, not only the first.
        TelroraAdvancements.onAnalyze(player);
        // This is always true after the early return above, so HIGH_HP is re-added on each swing.
        if (target.m_21233_() >= HP_THRESHOLD) {
            data.addTag(id, AnalyzeTag.HIGH_HP);
        }

        if (target.m_21230_() >= ARMOR_THRESHOLD) {
            data.addTag(id, AnalyzeTag.HIGH_ARMOR);
        }
        if (target.m_20147_()) {
            data.addTag(id, AnalyzeTag.PHASE);
        }

        // 免疫 debuff：不能被施加中毒即视为免疫（只检查，不施加）
        if (!target.m_7301_(new MobEffectInstance(MobEffects.f_19614_, 100, 0))) {
            data.addTag(id, AnalyzeTag.IMMUNE_DEBUFF);
        }

        // 召唤者：周围有以它为主人的实体
        if (hasMinion(target)) {
            data.addTag(id, AnalyzeTag.SUMMONER);
        }

        // 瞬移：与上次快照位置的距离
        if (!data.hasSnapshot(id)) {
            return; // 尚无伤害快照，无从比较
        }
        double[] last = data.lastPos(id);
        double dx = target.m_20185_() - last[0];
        double dy = target.m_20186_() - last[1];
        double dz = target.m_20189_() - last[2];
        // Squared distances avoid a square root. For example, dx 3, dy 0, dz 4 gives 25, which is
        // not greater than 25, so a move of exactly 5 blocks does not count.
        if (dx * dx + dy * dy + dz * dz > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
            data.addTag(id, AnalyzeTag.TELEPORT);
        }

        // 快回：生命比快照时更高
        float lastHp = data.lastHp(id);
        float lastDamage = data.lastDamage(id);
        float now = target.m_21223_();
        // Healing resets the dodge streak and skips the hit checks for this swing.
        if (now > lastHp + 0.01F) {
            data.addTag(id, AnalyzeTag.FAST_HEAL);
            data.setDodge(id, 0);
            return;
        }

        // 命中类：锁血 / 高减伤 / 闪避（比较快照后的实际失血与记录的伤害量）
        float dealt = lastHp - now;
        // A drop of 0.01 or less counts as a miss. The third consecutive miss adds DODGE.
        if (dealt <= 0.01F) {
            int dodge = data.dodge(id) + 1;
            data.setDodge(id, dodge);
            if (dodge >= DODGE_HITS) {
                data.addTag(id, AnalyzeTag.DODGE);
            }
            return;
        }
        data.setDodge(id, 0);
        // A recorded damage of 0 skips the ratio checks.
        if (lastDamage > 0) {
            // For example, with lastDamage 10: a dealt of 4 (under 5) gives LOCK_BLOOD, 6 (under
            // 7) gives HIGH_REDUCTION, and 8 gives neither.
            if (dealt < lastDamage * LOCK_RATIO) {
                data.addTag(id, AnalyzeTag.LOCK_BLOOD);
            } else if (dealt < lastDamage * REDUCTION_RATIO) {
                data.addTag(id, AnalyzeTag.HIGH_REDUCTION);
            }
        }
    }

    /** 服务端：玩家对目标造成伤害——记录血量、伤害量与位置快照。 */
    public static void onDamage(Player player, LivingEntity victim, float amount) {
        // Unlike onSwing, this leaves any existing record untouched.
        if (victim.m_21233_() < HP_THRESHOLD) {
            return; // 低血量目标不记录
        }
        AnalyzeData.of(player).snapshot(idOf(victim), victim.m_21223_(), amount,
                victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
    }

    /** 周围是否有以该实体为主人的存活实体。 */
    private static boolean hasMinion(LivingEntity target) {
        // Searches the bounding box grown by 16 blocks, excluding the target itself and entities
        // that fail m_6084_. Ownership is compared by reference.
        for (LivingEntity other : target.m_9236_().m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(MINION_RANGE), e -> e != target && e.m_6084_())) {
            if (other instanceof OwnableEntity ownable && ownable.m_269323_() == target) {
                return true;
            }
        }
        return false;
    }
}
