/*
 * Tracks adaptation progress for players who hold the wheel, on three tracks: attack, defense and
 * daily. Every value lives in the player's persistent data and is read through AdaptationData
 * wrappers built on demand. Forge event handlers feed progress in: combat events seed and boost
 * attack and defense keys, while movement, mining, eating, enchanting, fishing and surroundings
 * feed daily keys and some defense keys. Once per second the player tick handler moves each key
 * through its grow, hold and decay modes, then reapplies the effects, attribute modifiers and
 * client syncs that depend on the current values. Several UUID-keyed maps remember what was last
 * sent, so packets go out only on a change, and logout clears them.
 */
package com.telrora.adapt;

import com.telrora.TelroraMod;
import com.telrora.advancement.TelroraAdvancements;
import com.telrora.handler.BladeHandler;
import com.telrora.handler.WheelHandler;
import com.telrora.network.AdaptationHudPacket;
import com.telrora.network.TelroraNetwork;
import com.telrora.registry.ModDamageTypes;
import com.telrora.registry.ModEffects;
import com.telrora.registry.ModItems;
import com.telrora.skill.AntiGravity;
import com.telrora.skill.BlackFlash;
import com.telrora.skill.BladeAbilities;
import com.telrora.skill.CrackEffects;
import com.telrora.skill.CrackPool;
import com.telrora.skill.DarkSight;
import com.telrora.skill.EatAdaptation;
import com.telrora.skill.EternalBleeding;
import com.telrora.skill.FireArrow;
import com.telrora.skill.FlameStrike;
import com.telrora.skill.HitFx;
import com.telrora.skill.LightningStrike;
import com.telrora.skill.MalevolentShrine;
import com.telrora.skill.MeleeCombo;
import com.telrora.skill.MiningAdaptation;
import com.telrora.skill.ProjectileCounter;
import com.telrora.skill.ShadowDomain;
import com.telrora.skill.SignatureAttack;
import com.telrora.skill.SignatureDefense;
import com.telrora.skill.SukunaCleave;
import com.telrora.skill.TimeSlow;
import com.telrora.skill.UndeadExecute;
import com.telrora.skill.VoidDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 适应管理：持有转盘的玩家在攻击、防御、日常三条轨道上累积适应进度（0.0–10.0 = 0%–1000%）。
 * 攻防轨：命中播种 → 自动增长到 FLOOR → 保持 → 到期衰减；日常轨：活动时增长，停止后衰减。
 * 模式编号：0=新建 1=增长 2=保持 3=衰减。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdaptationManager {
    /**
     * Only static members follow, so the class is never instantiated.
     */
    private AdaptationManager() {
    }

    /**
     * percent() turns progress into whole percent, so 1.0 reads as 100%. COMPLETE is the threshold
     * for immunities, stat bonuses and most daily perks. apply() clamps every increase to MAX.
     */
    public static final float COMPLETE = 1.0f;  // 进度 ≥1.0 = 适应完成（100%）
    /**
     * Because FLOOR is above COMPLETE, combat auto-growth on its own carries a key past 100% and
     * stops at 150%. gainDamage and gainCombat add nothing until a key reaches FLOOR.
     */
    public static final float FLOOR = 1.5f;     // 攻防轨自动增长的终点，之后命中才继续加进度
    public static final float MAX = 10.0f;      // 进度上限 = 1000%

    /**
     * Passed as effectiveBase to contributionOf. At FLOOR a hit with full severity adds about 0.4
     * × 0.3 × 0.96 ≈ 0.115, because the overflow scale and the remaining room both shrink it.
     */
    private static final float BASE_GAIN = 0.4f;   // 每次命中的基础进度
    /**
     * Read only by capGodlyHit, and further lowered there so the player keeps at least 1 health.
     */
    private static final float GODLY_HIT_CAP = 10.0f;    // 特定强敌单次伤害上限
    /**
     * Used by both branches of contributionOf that run once progress is at or above COMPLETE.
     */
    private static final float OVERFLOW_SCALE = 0.3f;   // 超过 100% 后的增长系数
    // 日常/环境增长基数（事件触发或每秒一次）
    private static final float GAIN_MINING = 0.08f;  // 每挖一个方块
    /**
     * Sprint, water, lava, darkness and cave gains are applied at most once per second by
     * onPlayerTick. Jump, mining, throw and eat gains are applied once per event.
     */
    private static final float GAIN_SPRINT = 0.10f;
    private static final float GAIN_JUMP = 0.07f;
    private static final float GAIN_WATER = 0.10f;
    private static final float GAIN_LAVA = 0.14f;
    private static final float GAIN_DARK = 0.14f;    // 亮度 ≤ DARK_LIGHT_LEVEL
    private static final float GAIN_CAVE = 0.10f;
    /**
     * Lightning and swarm amounts are added to the defense track as they are by feedDefense,
     * without passing through contributionOf.
     */
    private static final float GAIN_LIGHTNING = 0.14f;
    private static final float GAIN_SWARM = 0.08f;    // 周围敌人 ≥5
    private static final float GAIN_THROW = 0.10f;  // 投掷物
    private static final float GAIN_EFFECT = 0.10f;
    /**
     * Multiplied by 20 to get 600 ticks wherever a hold deadline is set.
     */
    private static final int HOLD_SECONDS = 30;      // 保持时长（秒），到期后开始衰减

    /**
     * With one hit the boost is 0.2, so growth is 0.015 per second and a seed of 0.01 needs about
     * 100 seconds to reach FLOOR. At the boost cap of 4.0 the rate is 0.0625 per second, or about
     * 24 seconds.
     */
    private static final float GROW_PER_SECOND = 0.0125f; // 攻防轨每秒自动增长量（再乘 1 + boost）
    /**
     * Added in seedCombat on every combat gain call, so twenty hits reach BOOST_MAX.
     */
    private static final float BOOST_PER_HIT = 0.20f;   // 每次命中增加的增速
    private static final float BOOST_MAX = 4.0f;    // 增速上限
    /**
     * Keys at or below 0 count as absent everywhere in this class. Seeding a small positive value
     * is what lets a key show on the HUD and start auto-growth on the next second.
     */
    private static final float SEED = 0.010f;  // 首次出现时的初始进度

    /**
     * A combat key decays 0.015 per second, so one held at FLOOR takes about 100 seconds to vanish
     * after its hold ends.
     */
    private static final float DECAY_PER_SECOND = 0.015f;
    /**
     * A daily key stays in GROW for 600 ticks after its last gain before decay begins.
     */
    private static final int DAILY_HOLD_SECONDS = 30;
    // 日常轨衰减 = DECAY_PER_SECOND ×3
    private static final float DAILY_DECAY_MULTIPLIER = 3.0f;

    private static final float SPRINT_STEP = 1.0f;
    /**
     * When daily sprint progress crosses this value, onPlayerTick sends a sprint-ghost packet.
     */
    private static final float SPRINT_GHOST = 2.0f;
    /**
     * From this sprint progress upward, applyDailyEffects calls lockFood every second.
     */
    private static final float SPRINT_FOOD = 3.0f;  // 达到后锁定饥饿值
    /**
     * Added as an ADDITION modifier on Forge's step-height attribute while sprint progress is at
     * least COMPLETE.
     */
    private static final double STEP_HEIGHT_BONUS = 0.9;
    /**
     * Fixed UUIDs let each modifier be found again by id, so it is added once and can later be
     * removed.
     */
    private static final UUID STEP_MODIFIER = UUID.fromString("8b31d0f4-2c67-4a95-9e18-3f7a20c65d84");

    private static final float JUMP_GRAVITY = 1.0f;
    /**
     * Applied with MULTIPLY_TOTAL, which scales total gravity to 85% while daily jump progress is
     * at least COMPLETE.
     */
    private static final double GRAVITY_CUT = -0.15;
    private static final UUID GRAVITY_MODIFIER = UUID.fromString("c4a91e27-5d38-4b60-8f12-7e6d0b93ae74");

    private static final float GAIN_EAT = 0.12f;
    /**
     * Daily eat progress at or above this value also triggers lockFood every second.
     */
    private static final float EAT_FOOD_LOCK = 1.0f;
    /**
     * Checked after the eat gain is applied, so the meal that crosses 2.0 already rolls a buff.
     */
    private static final float EAT_BUFF = 2.0f;  // 达到后每次进食随机获得一个增益

    // 每次进度增长时回复饱食度，带冷却（tick）
    private static final int SATIETY_PER_ADAPT = 2;
    /**
     * In ticks. feed() compares the world time with the stamp stored under TAG_LAST_FEED, so rapid
     * gains from several sources restore food at most once per second.
     */
    private static final int SATIETY_COOLDOWN = 20;
    private static final String TAG_LAST_FEED = "telrora_fed_at";

    /**
     * Each enchant gain is gated by ENCHANT_GAIN_COOLDOWN ticks per player, tracked in
     * LAST_ENCHANT_GAIN.
     */
    private static final float GAIN_ENCHANT = 0.06f;
    /**
     * Refunds also need daily enchant progress at COMPLETE, checked in onEnchantXpCost.
     */
    private static final float ENCHANT_FREE_XP = 1.0f;
    private static final int ENCHANT_GAIN_COOLDOWN = 40;
    private static final long ENCHANT_TABLE_WINDOW = 60L;   // 使用附魔台后多少 tick 内的经验消耗会被退还

    private static final float GAIN_FISHING = 0.12f;
    /**
     * Once fishing progress reaches this value, the rod takes no durability damage from a catch.
     */
    private static final float FISHING_NO_DAMAGE = 1.0f;
    /**
     * The drop multiplier in onItemFished is 1 + progress / 2, cut to a whole number and capped at
     * 4.
     */
    private static final float FISHING_PER_TIER = 2.0f;
    private static final float FISHING_TREASURE = 3.0f;
    /**
     * onItemFished picks one entry by a uniform random index when progress reaches
     * FISHING_TREASURE.
     */
    private static final Item[] FISHING_TREASURES = {
            Items.f_42656_, Items.f_42450_, Items.f_42690_, Items.f_42715_, Items.f_42094_,
            Items.f_42411_, Items.f_42523_, Items.f_42517_
    };

    /**
     * Added directly through apply() in enterRealm, without the contributionOf scaling.
     */
    private static final float GAIN_REALM = 0.30f;   // 进入下界/末地时的一次性进度

    /**
     * The check is inclusive, so a light value of exactly 4 still counts as dark.
     */
    private static final int DARK_LIGHT_LEVEL = 4;
    /**
     * Must stay in ascending order. announce records the highest milestone crossed, and
     * lowerAnnounced keeps the last one at or below a percentage.
     */
    private static final int[] MILESTONES = { 25, 50, 75, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000 };
    // 每跨过一个阈值，日常效果等级 +1
    private static final int[] EFFECT_THRESHOLDS = { 10, 25, 50, 75, 100, 150, 200, 300, 450, 600 };
    /**
     * The count of thresholds met minus one is already at most 9 with ten thresholds; this cap
     * holds that limit if thresholds are added.
     */
    private static final int MAX_EFFECT_AMPLIFIER = 9;

    /**
     * damageMultiplier reaches this cap at 900% and above.
     */
    private static final float MAX_DAMAGE_MULTIPLIER = 10.0f;

    // 防御属性加成：基础值 + 每个完成的防御适应的加成
    private static final double BASE_HEALTH = 10.0;
    /**
     * With three completed defense adaptations, applyStats sets the health modifier to 10 + 8 × 3
     * = 34 and the armor modifier to 3 + 2 × 3 = 9.
     */
    private static final double BASE_ARMOR = 3.0;
    private static final double HEALTH_PER_ADAPTATION = 8.0;
    private static final double ARMOR_PER_ADAPTATION = 2.0;

    // 里程碑奖励：在 HEAL_TICKS 内回复最大生命值的 70%
    private static final float HEAL_ON_MILESTONE = 0.70f;
    /**
     * startFastHeal splits the total over this many ticks. For example, 40 × 0.70 = 28 spread as
     * about 0.47 per tick.
     */
    private static final int HEAL_TICKS = 60;
    /**
     * Each modifier UUID is owned by this class. setModifier and onWheelReset find and remove it
     * by this id.
     */
    private static final UUID HEALTH_MODIFIER = UUID.fromString("6f2a1c74-9b31-4a0e-8d55-0f3a7c9e1b20");
    private static final UUID ARMOR_MODIFIER = UUID.fromString("a4d19e02-77c6-4f18-b3a9-2e5d6048c7f1");
    private static final UUID EXPLOSION_MODIFIER = UUID.fromString("d5b83f16-4a92-4e7c-8f31-9a06c2d54e87");

    // 上次发给客户端的状态，变化时才重新发送
    private static final Map<UUID, Integer> LAST_JUMP_TIERS = new ConcurrentHashMap<>();
    /**
     * Each map is keyed by player UUID and holds the value last sent, so a packet goes out only
     * when the newly computed value differs. clearSyncState drops the entries at logout so the
     * next login sends again.
     */
    private static final Map<UUID, Boolean> LAST_SPRINT_GHOST = new HashMap<>();
    /**
     * Also gates a one-time chat message; a missing entry counts as not yet unlocked.
     */
    private static final Map<UUID, Boolean> LAST_SLASH_UNLOCK = new ConcurrentHashMap<>();

    // 攻击轨从此进度起加速增长
    private static final float ACCELERATE_FROM = 3.0f;
    /**
     * Above ACCELERATE_FROM the gain multiplier grows by 0.5 per whole unit of progress: 1.0 at
     * 3.0, 2.0 at 5.0 and 4.5 at 10.0.
     */
    private static final float ACCELERATE_STEP = 0.5f;

    /**
     * Builds a new AdaptationData around the player's persistent data on every call. This class
     * caches nothing, so each caller works on the same stored progress.
     */
    public static AdaptationData data(Player player) {
        return new AdaptationData(player.getPersistentData());
    }

    /**
     * 单次增长量：进度越高增长越慢；攻击轨超过 ACCELERATE_FROM 后反而加速。
     */
    private static float contributionOf(float p, float damageFraction, float effectiveBase, boolean defense, boolean accel) {
        // Nothing is added at MAX. Severity is the square root of damageFraction, so a hit for a
        // quarter of the health ceiling gives 0.5 and a full-health hit gives 1.
        if (p >= MAX) return 0.0f;
        float severity = (float) Math.sqrt(Math.max(0.0f, damageFraction));
        // Below 100% the gain falls with the remaining room to COMPLETE. With p = 0.5, severity 1
        // and base 0.4 this gives 0.4 × 0.5^0.7 ≈ 0.246. Defense gains never drop below 2% of the
        // base.
        if (p < COMPLETE) {
            float baseGain = effectiveBase * severity * (float) Math.pow(COMPLETE - p, 0.7);
            return defense ? Math.max(baseGain, effectiveBase * 0.02f) : baseGain;
        }
        // Only the attack track passes accel = true, through gainDamage. For example, p = 4 gives
        // speed 1.5 and a gain of 0.4 × 0.3 × severity × 1.5 = 0.18 × severity, with a defense
        // floor of 0.012.
        if (accel && p >= ACCELERATE_FROM) {
            float speed = 1.0f + ACCELERATE_STEP * (p - ACCELERATE_FROM);
            float baseGain = effectiveBase * OVERFLOW_SCALE * severity * speed;
            return defense ? Math.max(baseGain, effectiveBase * 0.02f * speed) : baseGain;
        }
        // Otherwise room2 falls linearly from 1 at COMPLETE to 0 at MAX. At p = 5.5, room2 = 1 −
        // 4.5 / 9 = 0.5 and the gain is 0.12 × severity × 0.5^0.7 ≈ 0.074 × severity.
        float room2 = Math.max(0.0f, 1.0f - (p - COMPLETE) / (MAX - COMPLETE));
        float baseGain2 = effectiveBase * OVERFLOW_SCALE * severity * (float) Math.pow(room2, 0.7);
        return defense ? Math.max(baseGain2, effectiveBase * 0.02f * (float) Math.pow(room2, 0.7)) : baseGain2;
    }

    /**
     * Seeding runs before the gate, so even hits below FLOOR raise the boost and switch the key
     * back to GROW. Only keys already at FLOOR or above get a direct gain and a renewed hold.
     */
    private static void gainDamage(Player player, AdaptationData data, Track track, String key,
                                   float damage, float maxHealth, float baseGain, long now) {
        seedCombat(player, data, track, key);
        float progress = data.get(track, key);
        if (progress < FLOOR) return;   // 未到 FLOOR 时由自动增长负责
        // The denominator is floored at 1 so a very small health ceiling cannot blow up the
        // fraction. Example: 6 damage against 20 gives 0.3, severity ≈ 0.55.
        float damageFraction = Math.max(0.0f, damage / Math.max(1.0f, maxHealth));
        // defense is always true here, so every combat hit gets at least the minimum gain.
        // Acceleration applies only to attack keys.
        apply(player, data, track, key, progress, contributionOf(progress, damageFraction, baseGain, true, track == Track.ATTACK));
        refreshHold(data, track, key, now);
    }

    /**
     * A public entry point for callers that already hold a data wrapper and pick their own key. It
     * always credits the defense track with the standard base gain.
     */
    public static void gainDamageFor(Player player, AdaptationData data, String key, float damage) {
        gainDamage(player, data, Track.DEFENSE, key, damage, player.m_21233_(), BASE_GAIN, player.m_9236_().m_46467_());
    }

    /**
     * Routed through gainCombat, so an effect key also grows automatically until FLOOR, and only
     * later calls add progress directly.
     */
    public static void gainEffect(Player player, String key, long now) {
        gainCombat(player, data(player), Track.DEFENSE, key, GAIN_EFFECT, now);
    }

    /**
     * Unlike gainDamage, severity is fixed at 1 and acceleration is off, so the gain depends only
     * on the current progress and baseGain.
     */
    private static void gainCombat(Player player, AdaptationData data, Track track, String key,
                                   float baseGain, long now) {
        seedCombat(player, data, track, key);
        float progress = data.get(track, key);
        if (progress < FLOOR) return;
        apply(player, data, track, key, progress, contributionOf(progress, 1.0f, baseGain, false, false));
        refreshHold(data, track, key, now);
    }

    /**
     * 首次出现时播种并提示，每次命中提高增速，并切回增长模式。
     */
    private static void seedCombat(Player player, AdaptationData data, Track track, String key) {
        // The begin message is sent only when the key is first seeded, and effect keys and defense
        // entity keys stay silent. The boost and GROW mode are refreshed on every call, which
        // pulls HOLD or DECAY keys back into growth.
        if (data.get(track, key) <= 0.0f) {
            data.set(track, key, SEED);
            if (!isSilent(track, key) && !isQuietUntilComplete(track, key)) {
                player.m_5661_(Component.m_237110_("chat.telrora.adapt.begin", AdaptationKeys.display(key))
                        .m_130940_(ChatFormatting.GRAY), true);
            }
        }
        data.setBoost(track, key, Math.min(BOOST_MAX, data.boost(track, key) + BOOST_PER_HIT));
        data.setMode(track, key, AdaptationData.GROW);
    }

    /**
     * Daily keys have no FLOOR gate and no boost. Every call stamps activeAt and adds a
     * contributionOf gain right away, so daily progress below 100% rises directly from activity.
     */
    private static void gainDaily(Player player, AdaptationData data, String key, float baseGain, long now) {
        if (data.get(Track.DAILY, key) <= 0.0f) {
            data.set(Track.DAILY, key, SEED);
        }
        data.setActiveAt(Track.DAILY, key, now);
        data.setMode(Track.DAILY, key, AdaptationData.GROW);
        float progress = data.get(Track.DAILY, key);
        apply(player, data, Track.DAILY, key, progress, contributionOf(progress, 1.0f, baseGain, false, false));
    }

    /**
     * 增加进度（不超过 MAX），然后播报里程碑、触发成就并回复饱食度。
     */
    private static void apply(Player player, AdaptationData data, Track track, String key,
                              float old, float gain) {
        // Zero or negative gains return before any side effect, so at MAX no milestone,
        // advancement or food restoration fires.
        if (gain <= 0.0f) return;

        float newValue = Math.min(MAX, old + gain);
        data.set(track, key, newValue);
        int newPercent = percent(newValue);
        // announce runs before the advancement hook, so chat messages and wheel spins for a
        // crossing happen in the same call that stores the new value.
        announce(player, data, track, key, newPercent);
        TelroraAdvancements.onAdapt(player, track, key, newValue);
        feed(player);
    }

    private static void feed(Player player) {
        // Only server-side players are fed. The last feeding tick is kept in persistent data, not
        // in a map, so logout does not clear it.
        if (!(player instanceof ServerPlayer)) return;
        long now = player.m_9236_().m_46467_();
        CompoundTag tag = player.getPersistentData();
        if (now - tag.m_128454_(TAG_LAST_FEED) < SATIETY_COOLDOWN) return;
        tag.m_128356_(TAG_LAST_FEED, now);
        player.m_36324_().m_38707_(SATIETY_PER_ADAPT, 0.1f);
    }

    private static void refreshHold(AdaptationData data, Track track, String key, long now) {
        // Keys still below FLOOR keep their old hold deadline; auto-growth sets one when it
        // reaches FLOOR.
        if (data.get(track, key) < FLOOR) return;
        data.setHoldUntil(track, key, now + HOLD_SECONDS * 20L);
    }

    public static int percent(float p) {
        // Floors rather than rounds, so 0.999 shows as 99% and does not count as a crossed 100
        // milestone.
        return (int) Math.floor(p * 100.0f);
    }

    /**
     * 跨过里程碑时播报：25/50/75% 报进度，100% 为完成，超过 100% 每档播报一次。
     */
    private static void announce(Player player, AdaptationData data, Track track, String key, int newPercent) {
        // Several milestones can be crossed in one call. A jump from 20% to 60% announces 25% and
        // 50% in order and stores 50 as the last announced value.
        if (isSilent(track, key)) return;
        int last = data.announced(track, key);
        boolean changed = false;
        for (int m : MILESTONES) {
            if (newPercent >= m && last < m) {
                last = m;
                changed = true;
                // Quiet keys still move last forward past 25, 50 and 75 without messages, so only
                // their 100% completion is shown.
                if (!isQuietUntilComplete(track, key) || m == 100) {
                    if (m == 100) {
                        onComplete(player, track, key);
                    } else if (m > 100) {
                        onTier(player, track, key, m);
                    } else {
                        player.m_5661_(Component.m_237110_("chat.telrora.adapt.progress",
                                trackName(track), AdaptationKeys.display(key), m + "%").m_130940_(ChatFormatting.YELLOW), true);
                    }
                }
            }
        }
        // The stored value is written only on a change, which lowerAnnounced can later move back
        // down.
        if (changed) {
            data.setAnnounced(track, key, last);
        }
    }

    private static Component trackName(Track track) {
        return Component.m_237115_(AdaptationKeys.trackNameKey(track));
    }

    // 效果类适应不播报
    private static boolean isSilent(Track track, String key) {
        // Matches the same prefix as isEffectKey but is used for announcement decisions; the track
        // argument is not read.
        return key.startsWith("effect:");
    }

    private static boolean isEffectKey(String key) {
        return key.startsWith("effect:");
    }

    // 针对具体实体的防御适应只在完成时播报
    private static boolean isQuietUntilComplete(Track track, String key) {
        // Attack-track entity keys are not quiet, so their 25, 50 and 75 milestones are still
        // announced.
        return track == Track.DEFENSE && key.startsWith("entity:");
    }

    private static void onComplete(Player player, Track track, String key) {
        // Quiet keys get a separate completion message and return before spinAndHeal, so they do
        // not spin the wheel or start healing.
        if (isQuietUntilComplete(track, key)) {
            player.m_5661_(Component.m_237110_("chat.telrora.adapt.signature", AdaptationKeys.display(key))
                    .m_130940_(ChatFormatting.AQUA), false);
            return;
        }
        player.m_5661_(Component.m_237110_(completeKey(track), AdaptationKeys.display(key))
                .m_130940_(ChatFormatting.GOLD), false);
        spinAndHeal(player);
    }

    // 斩击刚解锁时提示一次
    private static void syncSlashUnlock(Player player) {
        // put returns the previous value, and null counts as not unlocked. The message shows on
        // the first call that sees the slash unlocked after the map entry is missing or false.
        boolean has = SignatureAttack.hasSlash(player);
        UUID id = player.m_20148_();
        Boolean prev = LAST_SLASH_UNLOCK.put(id, has);
        if (has && !Boolean.TRUE.equals(prev)) {
            player.m_5661_(Component.m_237115_("chat.telrora.unlock.slash").m_130940_(ChatFormatting.AQUA), false);
        }
    }

    /**
     * Each entry must start with "random:" because randomUnlockKey removes that prefix.
     * advanceCombat skips these keys, so they neither grow nor decay there.
     */
    private static final String[] RANDOM_POOL = {"random:bleeding"};
    private static final String TAG_HUD_SPIN = "telrora_hud_spin";     // 转盘转动次数
    private static final String TAG_HUD_SIG = "telrora_hud_sig";      // 上次发送的 HUD 签名，变化才发包
    private static final int HUD_MAX_ROWS = 5;

    /**
     * 100% 以上按几率解锁随机适应（200% 起必定解锁）。
     */
    public static void rollRandomAdaptation(Player player, int pct) {
        // Below 100% nothing can unlock. Between 100 and 199 the chance rises linearly: at 150% it
        // is (150 − 100) / 100 = 0.5. At exactly 100% the chance is 0.
        if (pct < 100) return;
        AdaptationData data = data(player);
        for (String key : RANDOM_POOL) {
            // Keys already at COMPLETE are skipped, so an unlock is announced once until the key
            // is cleared.
            if (data.get(Track.ATTACK, key) >= COMPLETE) continue;
            double chance = pct >= 200 ? 1.0 : (pct - 100) / 100.0;
            if (player.m_217043_().m_188500_() >= chance) continue;
            // Unlocked keys are set straight to COMPLETE in HOLD with a fresh 600-tick deadline.
            // No milestone announcement or wheel spin goes with this.
            data.set(Track.ATTACK, key, COMPLETE);
            data.setMode(Track.ATTACK, key, AdaptationData.HOLD);
            data.setHoldUntil(Track.ATTACK, key, player.m_9236_().m_46467_() + HOLD_SECONDS * 20L);
            player.m_5661_(Component.m_237115_(randomUnlockKey(key)).m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    private static String randomUnlockKey(String key) {
        // For example, "random:bleeding" becomes "chat.telrora.unlock.random.bleeding".
        return "chat.telrora.unlock.random." + key.substring("random:".length());
    }

    /**
     * Called by announce for milestones above 100 that are not quiet, so every tier from 200% to
     * 1000% spins the wheel and starts healing.
     */
    private static void onTier(Player player, Track track, String key, int newPercent) {
        player.m_5661_(Component.m_237110_("chat.telrora.adapt.tier",
                trackName(track), AdaptationKeys.display(key), newPercent + "%").m_130940_(ChatFormatting.GOLD), false);
        if (track == Track.ATTACK) {
            String unlock = attackUnlockKey(newPercent);
            if (unlock != null) {
                player.m_5661_(Component.m_237115_(unlock).m_130940_(ChatFormatting.AQUA), false);
            }
        }
        spinAndHeal(player);
    }

    // 攻击轨 200/500/1000% 解锁新效果，其余档位没有
    private static String attackUnlockKey(int level) {
        // Only these three levels have an unlock message. The matching damage bonuses are checked
        // by percent ranges in applyAttackEffects.
        return switch (level) {
            case 200 -> "chat.telrora.unlock.truedamage";
            case 500 -> "chat.telrora.unlock.percent";
            case 1000 -> "chat.telrora.unlock.oneshot";
            default -> null;
        };
    }

    /**
     * 完成或升档：转动转盘、开始快速回血、刷新刀，并同步 HUD。
     */
    private static void spinAndHeal(Player player) {
        // Order: chat, wheel spin, heal task, blade refresh, then the spin counter. Because the
        // counter is incremented before syncHud, the HUD signature always changes and a packet is
        // sent.
        player.m_5661_(Component.m_237115_("chat.telrora.adapt.spin").m_130940_(ChatFormatting.AQUA), true);
        WheelHandler.spin(player);
        startFastHeal(player);
        BladeHandler.refresh(player);
        if (player instanceof ServerPlayer sp) {
            CompoundTag nbt = sp.getPersistentData();
            nbt.m_128405_(TAG_HUD_SPIN, nbt.m_128451_(TAG_HUD_SPIN) + 1);
            syncHud(sp, data(sp));
            sp.m_6210_();
        }
    }

    /**
     * HUD 状态变化时才发包（用签名字符串比较）。
     */
    public static void syncHud(ServerPlayer player, AdaptationData data) {
        // Without the wheel the entries and abilities are empty, so the signature becomes
        // "off|spin|..." and the HUD gets a single cleared packet.
        boolean has = WheelHandler.hasWheel(player);
        CompoundTag nbt = player.getPersistentData();
        int spin = nbt.m_128451_(TAG_HUD_SPIN);
        List<AdaptationHudPacket.Entry> entries = has ? hudEntries(data) : List.of();
        boolean bodyGrow = TelroraOptions.bodyGrow(player);
        List<AdaptationHudPacket.Ability> abilities = has ? hudAbilities(player) : List.of();
        boolean bossAdapted = has && TimeSlow.unlocked(player);
        // Example signature: "on|3|g|-|entity:x:150|blade*", from spin count 3, body growth on, no
        // boss flag, one entry at 150% and one selected ability.
        StringBuilder sig = new StringBuilder(has ? "on" : "off").append('|').append(spin)
                .append('|').append(bodyGrow ? 'g' : '-').append('|').append(bossAdapted ? 'b' : '-');
        for (AdaptationHudPacket.Entry e : entries) {
            sig.append('|').append(e.key()).append(':').append(e.percent());
        }
        for (AdaptationHudPacket.Ability a : abilities) {
            sig.append('|').append(a.id()).append(a.selected() ? '*' : '-');
        }
        String s = sig.toString();
        // The signature includes the spin count, so every spin forces a send even when the entries
        // have not changed. Because it is kept in persistent data and copied on clone, a clone
        // with an unchanged state sends nothing. Logout forgets it, so the first sync after a login
        // sends.
        if (s.equals(nbt.m_128461_(TAG_HUD_SIG))) return;
        // The signature is stored before sending, so a later call with the same state returns
        // early even though the entries are rebuilt each time.
        nbt.m_128359_(TAG_HUD_SIG, s);
        TelroraNetwork.sendHud(player, new AdaptationHudPacket(has, entries, spin, bodyGrow, abilities, bossAdapted));
    }

    /**
     * Each unlocked ability is marked selected when it is the same object that
     * BladeAbilities.current returns.
     */
    private static List<AdaptationHudPacket.Ability> hudAbilities(ServerPlayer player) {
        BladeAbilities.Ability selected = BladeAbilities.current(player);
        List<AdaptationHudPacket.Ability> out = new ArrayList<>();
        for (BladeAbilities.Ability ability : BladeAbilities.unlocked(player)) {
            out.add(new AdaptationHudPacket.Ability(ability.id(), ability == selected));
        }
        return out;
    }

    /**
     * 所有轨道的适应按百分比从高到低排序，最多取 HUD_MAX_ROWS 条。
     */
    private static List<AdaptationHudPacket.Entry> hudEntries(AdaptationData data) {
        // Entries from every track share one list, tagged with the track ordinal so the client can
        // tell them apart. Keys at 0 or below are left out.
        List<AdaptationHudPacket.Entry> all = new ArrayList<>();
        for (Track track : Track.values()) {
            for (String key : data.keys(track)) {
                float p = data.get(track, key);
                if (p <= 0.0f) continue;
                all.add(new AdaptationHudPacket.Entry(key, track.ordinal(), percent(p)));
            }
        }
        // List.sort is stable, so keys with equal percent keep their track and key iteration
        // order. Only the top five are copied into a new list.
        all.sort((a, b) -> Integer.compare(b.percent(), a.percent()));
        return all.size() <= HUD_MAX_ROWS ? all : new ArrayList<>(all.subList(0, HUD_MAX_ROWS));
    }

    // 快速回血任务：{剩余量, 每 tick 回复量}
    private static final Map<UUID, float[]> PENDING_HEAL = new ConcurrentHashMap<>();
    /**
     * In ticks, read by swingGuard so several cancelled hits in a row do not replay the swing and
     * sound every time.
     */
    private static final int GUARD_SWING_COOLDOWN = 8;

    private static void startFastHeal(Player player) {
        // A new milestone replaces any running heal task, restarting it at the full 70% rather
        // than adding to what is left.
        float total = player.m_21233_() * HEAL_ON_MILESTONE;
        if (total <= 0.0f) return;
        // The array is changed in place by tickFastHeal: element 0 is the amount still to heal and
        // element 1 the per-tick step.
        PENDING_HEAL.put(player.m_20148_(), new float[]{total, total / HEAL_TICKS});
    }

    private static void tickFastHeal(Player player) {
        float[] task = PENDING_HEAL.get(player.m_20148_());
        if (task == null) return;
        // The last piece is clamped to what remains, so the total healed never goes over the
        // planned amount.
        float piece = Math.min(task[0], task[1]);
        player.m_5634_(piece);
        task[0] -= piece;
        // Particles are spawned only every sixth tick of f_19797_ to keep the effect light.
        if (player.m_9236_() instanceof ServerLevel level && player.f_19797_ % 6 == 0) {
            level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 1, 0.4, 0.3, 0.4, 0.01);
        }
        // The task also ends early once m_21223_ reaches m_21233_, so healing that would be wasted
        // is dropped.
        if (task[0] <= 0.0f || player.m_21223_() >= player.m_21233_()) {
            PENDING_HEAL.remove(player.m_20148_());
        }
    }

    private static String completeKey(Track track) {
        // The switch covers all three Track constants, so every track gets a completion message.
        return switch (track) {
            case DEFENSE -> "chat.telrora.adapt.complete.defense";
            case ATTACK -> "chat.telrora.adapt.complete.attack";
            case DAILY -> "chat.telrora.adapt.complete.daily";
        };
    }

    /**
     * 攻防轨每秒推进：增长到 FLOOR → 保持到期 → 衰减到 0 后移除。
     */
    private static void advanceCombat(Player player, AdaptationData data, Track track, String key, long now) {
        // Unlock and random keys keep their value until cleared, which is how random unlocks stay
        // at COMPLETE.
        if (key.startsWith("unlock:")) return;
        if (key.startsWith("random:")) return;
        float progress = data.get(track, key);
        int mode = data.mode(track, key);
        if (progress <= 0.0f) return;

        // Any one of these sources pauses HOLD expiry and DECAY. GROW still runs, so progress can
        // rise but not fall.
        boolean noDecay = TelroraOptions.noDecay(player) || ShadowDomain.inDomain(player) || BlackFlash.noDecay(player);

        switch (mode) {
            case AdaptationData.IDLE -> {
                // IDLE is the mode before any hit set one. A key found there is sorted by its
                // value and given a fresh 600-tick hold.
                data.setMode(track, key, progress < FLOOR ? AdaptationData.GROW : AdaptationData.HOLD);
                data.setHoldUntil(track, key, now + HOLD_SECONDS * 20L);
            }
            case AdaptationData.GROW -> {
                // Auto-growth calls announce but not apply, so crossing 25–100% this way sends
                // chat and spins the wheel, but does not fire the advancement hook or feeding.
                if (progress < FLOOR) {
                    float effectiveSpeed = GROW_PER_SECOND * (1.0f + data.boost(track, key));
                    float grown = Math.min(FLOOR, progress + effectiveSpeed);
                    data.set(track, key, grown);
                    int p = percent(grown);
                    announce(player, data, track, key, p);
                    // A fresh hold is set only if the old deadline has passed, so a later deadline
                    // from a recent hit is never shortened.
                    if (grown >= FLOOR && data.holdUntil(track, key) <= now) {
                        data.setHoldUntil(track, key, now + HOLD_SECONDS * 20L);
                    }
                } else {
                    data.setMode(track, key, AdaptationData.HOLD);
                    if (data.holdUntil(track, key) <= now) {
                        data.setHoldUntil(track, key, now + HOLD_SECONDS * 20L);
                    }
                }
            }
            case AdaptationData.HOLD -> {
                if (noDecay) return;
                if (now >= data.holdUntil(track, key)) {
                    data.setMode(track, key, AdaptationData.DECAY);
                }
            }
            case AdaptationData.DECAY -> {
                if (noDecay) return;
                // The decaying notice is sent once per key, guarded by noticeSent.
                if (!isSilent(track, key) && !data.noticeSent(track, key)) {
                    data.setNoticeSent(track, key, true);
                    player.m_5661_(Component.m_237110_("chat.telrora.adapt.decaying",
                            trackName(track), AdaptationKeys.display(key)).m_130940_(ChatFormatting.RED), true);
                }
                float decayed = progress - DECAY_PER_SECOND;
                // 效果类适应不会衰减到 1.0 以下，停在 1.0 并长期保持
                if (isEffectKey(key) && decayed <= COMPLETE) {
                    data.set(track, key, COMPLETE);
                    data.setMode(track, key, AdaptationData.HOLD);
                    data.setHoldUntil(track, key, 2305843009213693951L);
                    return;
                }
                // Reaching zero removes the key, so a later hit starts again from SEED with a
                // begin message. Otherwise lowerAnnounced lets the milestones be announced again
                // on the way back up.
                if (decayed <= 0.0f) {
                    data.removeKey(track, key);
                } else {
                    data.set(track, key, decayed);
                    lowerAnnounced(data, track, key, percent(decayed));
                }
            }
            default -> {
            }
        }
    }

    /**
     * 日常轨每秒推进：最近活动过则保持增长模式，否则衰减。
     */
    private static void advanceDaily(Player player, AdaptationData data, String key, long now) {
        float progress = data.get(Track.DAILY, key);
        if (progress <= 0.0f) return;
        // Recent activity only resets the mode. Gains themselves come from gainDaily calls, so an
        // idle key inside the window neither grows nor decays.
        if (now - data.activeAt(Track.DAILY, key) <= DAILY_HOLD_SECONDS * 20L) {
            data.setMode(Track.DAILY, key, AdaptationData.GROW);
            return;
        }
        // Unlike combat keys, daily decay ignores BlackFlash and is paused only by the option or
        // ShadowDomain.
        if (TelroraOptions.noDecay(player) || ShadowDomain.inDomain(player)) return;
        data.setMode(Track.DAILY, key, AdaptationData.DECAY);
        float decayed = progress - DECAY_PER_SECOND * DAILY_DECAY_MULTIPLIER;
        if (decayed <= 0.0f) {
            data.removeKey(Track.DAILY, key);
        } else {
            data.set(Track.DAILY, key, decayed);
            lowerAnnounced(data, Track.DAILY, key, percent(decayed));
        }
    }

    /**
     * 进度下降后把已播报的里程碑降到当前百分比以下的最高一档，以便再次升上来时重新播报。
     */
    private static void lowerAnnounced(AdaptationData data, Track track, String key, int newPercent) {
        int last = data.announced(track, key);
        // Nothing changes until progress falls below the last announced milestone. Example: last
        // 200 and 180% now gives a floor of 100, so 200% is announced again if reached; at 20% the
        // floor is 0.
        if (last <= 0 || newPercent >= last) return;
        int floor = 0;
        for (int m : MILESTONES) {
            if (m <= newPercent) floor = m;
        }
        data.setAnnounced(track, key, floor);
    }

    /**
     * 已完成近战伤害适应的玩家攻击时，清除目标的无敌帧。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackPierceCooldown(LivingAttackEvent event) {
        LivingEntity entity = event.getEntity();
        // HIGHEST priority runs this before the normal-priority handlers on the same event. Only
        // attacks by a wheel-holding player on another entity qualify, and only when that player's
        // melee-attack defense key is complete.
        if (entity.m_9236_().f_46443_) return;
        DamageSource source = event.getSource();
        if (source.m_7639_() instanceof Player player) {
            if (player == entity) return;
            if (!WheelHandler.hasWheel(player)) return;
            if (data(player).get(Track.DEFENSE, "damage:minecraft:mob_attack") < COMPLETE) return;
            entity.f_19802_ = 0;
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // The slash and blade unlock notices run before the wheel check, so they fire on any
        // server-side attack on a player.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        syncSlashUnlock(player);
        BladeAbilities.announceUnlocks(player);
        if (!WheelHandler.hasWheel(player)) return;

        AdaptationData data = data(player);
        DamageSource source = event.getSource();
        long now = player.m_9236_().m_46467_();
        // The defense key comes from the damage source. gainDamage runs before the completion
        // check, so progress gained by this very hit counts toward cancelling it.
        String key = AdaptationKeys.defenseKey(source, player);
        gainDamage(player, data, Track.DEFENSE, key, event.getAmount(),
                player.m_21233_(), BASE_GAIN, now);
        // The glitch pulse goes to the client on every attack against an already completed key,
        // including ones cancelled below.
        if (player instanceof ServerPlayer glitchTarget && data.get(Track.DEFENSE, key) >= COMPLETE) {
            TelroraNetwork.sendGlitchPulse(glitchTarget);
        }

        // 对攻击者本身的适应
        Entity attackerEntity = source.m_7639_();
        // A second gain credits the attacking entity's own signature key, so one hit can raise
        // both the damage-type key and the per-entity key.
        if (attackerEntity != null && attackerEntity != player) {
            gainDamage(player, data, Track.DEFENSE,
                    AdaptationKeys.signatureKey(attackerEntity), event.getAmount(), player.m_21233_(), BASE_GAIN, now);
        }
        // Deflection runs before the cancellation checks and gets the same damage-type key.
        ProjectileCounter.tryDeflect(player, source, data, key);

        // 熔岩/溺水日常适应完成后免疫对应伤害
        if (source.m_269533_(DamageTypeTags.f_268745_) && data.get(Track.DAILY, "daily:lava") >= COMPLETE) {
            gainDaily(player, data, "daily:lava", GAIN_LAVA * 0.4f, now);
            event.setCanceled(true);
            player.m_7311_(0);
            return;
        }
        if (source.m_276093_(DamageTypes.f_268722_) && data.get(Track.DAILY, "daily:water") >= COMPLETE) {
            gainDaily(player, data, "daily:water", GAIN_WATER * 0.4f, now);
            event.setCanceled(true);
            return;
        }

        // 防御适应完成：取消伤害并挥手格挡
        if (data.get(Track.DEFENSE, key) >= COMPLETE) {
            event.setCanceled(true);
            swingGuard(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (!WheelHandler.hasWheel(player)) return;

        Entity target = event.getTarget();
        if (!(target instanceof LivingEntity)) return;
        if (target == player) return;

        // The swing's nominal damage is the attacker's attack-damage attribute, and the fraction
        // uses the target's m_21233_, so stronger weapons and weaker targets give larger attack
        // gains.
        float attackDamage = (float) player.m_21133_(Attributes.f_22281_);
        AdaptationData data = data(player);
        gainDamage(player, data, Track.ATTACK, AdaptationKeys.attackKey(target), attackDamage,
                ((LivingEntity) target).m_21233_(), BASE_GAIN, player.m_9236_().m_46467_());
        AnalyzeTracker.onSwing(player, (LivingEntity) target);
        SignatureAttack.apply(player, (LivingEntity) target, data);
    }

    /**
     * 近战伤害倍率，取决于对该目标的攻击适应进度。
     */
    public static float meleeDamageMultiplier(Player player, LivingEntity victim) {
        // Null, the player itself, or no wheel gives a neutral 1.0. Otherwise the value comes from
        // the same table onHurt uses.
        if (victim == null || victim == player) return 1.0f;
        if (!WheelHandler.hasWheel(player)) return 1.0f;
        int pct = percent(data(player).get(Track.ATTACK, AdaptationKeys.attackKey(victim)));
        return damageMultiplier(pct);
    }

    /**
     * Does the same as onPlayerAttack for callers outside the event system, and also skips victims
     * for which m_6084_ is false.
     */
    public static void onMeleeSwing(Player player, LivingEntity victim) {
        if (player.m_9236_().f_46443_) return;
        if (!WheelHandler.hasWheel(player)) return;
        if (victim == null || victim == player || !victim.m_6084_()) return;
        float attackDamage = (float) player.m_21133_(Attributes.f_22281_);
        AdaptationData data = data(player);
        gainDamage(player, data, Track.ATTACK, AdaptationKeys.attackKey(victim), attackDamage,
                victim.m_21233_(), BASE_GAIN, player.m_9236_().m_46467_());
        AnalyzeTracker.onSwing(player, victim);
        SignatureAttack.apply(player, victim, data);
    }

    /**
     * Runs the on-hit effects without touching progress; dealt is passed on to the crack effects.
     */
    public static void onMeleeHit(Player player, LivingEntity victim, float dealt) {
        if (player.m_9236_().f_46443_) return;
        if (!WheelHandler.hasWheel(player)) return;
        if (victim == null || victim == player) return;
        AdaptationData data = data(player);
        int pct = percent(data.get(Track.ATTACK, AdaptationKeys.attackKey(victim)));
        attackerBasicEffects(player, victim, data, pct);
        attackerParseEffects(player, victim, data, pct, dealt);
    }

    /**
     * The lightning strike gets the player's own lightning defense progress, so the defense track
     * feeds this attack effect.
     */
    private static void attackerBasicEffects(Player player, LivingEntity victim, AdaptationData data, int pct) {
        applyAttackEffects(player, victim, pct);
        HitFx.play(player, victim, pct);
        LightningStrike.onHit(player, victim, data.get(Track.DEFENSE, "damage:minecraft:lightning_bolt"));
        FlameStrike.onHit(player, victim, data);
    }

    private static void attackerParseEffects(Player player, LivingEntity victim, AdaptationData data, int pct, float dealt) {
        // Crack effects and pool advancement both key off the analyze id of the victim, tying
        // attack hits to AnalyzeData.
        CrackEffects.apply(player, victim, AnalyzeTracker.idOf(victim), dealt);
        CrackPool.advance(player, AnalyzeData.of(player), AnalyzeTracker.idOf(victim), pct);
        AnalyzeNarrator.onAttack(player, victim);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        DamageSource source = event.getSource();

        // 受害者持有转盘：未完成的防御适应按进度减伤
        if (entity instanceof Player victim && WheelHandler.hasWheel(victim)) {
            AdaptationData vData = data(victim);
            float defReduction = vData.get(Track.DEFENSE, AdaptationKeys.defenseKey(source, victim));
            if (defReduction > 0.0f && defReduction < 1.0f) {
                event.setAmount(event.getAmount() * (1.0f - defReduction));
            }
            // Zero damage after scaling cancels the event, so the godly cap, hit record and
            // counter logic are skipped.
            if (event.getAmount() <= 0.0f) {
                event.setCanceled(true);
                return;
            }
            // The cap runs after the reduction and before rememberHit, so the recorded amount
            // includes both.
            capGodlyHit(victim, source, event);
            rememberHit(victim, source, event.getAmount());
            SignatureDefense.onCounterHurt(victim, event);
        }

        // Damage this mod deals itself, including strikes from applyAttackEffects, returns here.
        // That keeps those strikes from triggering further strikes.
        if (ModDamageTypes.isOwned(source)) return; // 本模组自身造成的伤害不再触发攻击效果

        Entity attacker = source.m_7639_();
        if (!(attacker instanceof Player player)) return;
        if (entity == player) return;
        if (!WheelHandler.hasWheel(player)) return;

        AdaptationData data = data(player);
        int pct = percent(data.get(Track.ATTACK, AdaptationKeys.attackKey(entity)));

        // Example: 60% attack progress gives 2.5, so 8 damage becomes 20 before the on-hit effects
        // run.
        float mult = damageMultiplier(pct);
        if (mult != 1.0f) {
            event.setAmount(event.getAmount() * mult);
        }

        attackerBasicEffects(player, entity, data, pct);
        // Armor restoration runs on the already multiplied amount, and the parse effects get the
        // final value after it.
        if (SignatureAttack.ignoresArmor(player, entity)) {
            restoreArmorPenalty(entity, event);
        }
        attackerParseEffects(player, entity, data, pct, event.getAmount());
        UndeadExecute.tryExecute(player, entity, event);
    }

    // 名字含“亚波伦”/“Apollyon”的攻击者，在未完成对应防御适应前单次伤害不超过 GODLY_HIT_CAP，且至少留 1 点血
    private static void capGodlyHit(Player player, DamageSource source, LivingHurtEvent event) {
        // At 1 health or less nothing is capped. Example: at 15 health the cap is min(10, 14) =
        // 10; at 5 health it is 4.
        if (player.m_21223_() <= 1.0f) return;
        // Falls back to m_7640_ when m_7639_ is null, so the name check can also match on the
        // other entity the source reports.
        Entity attacker = source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
        if (attacker == null) return;
        String name = attacker.m_5446_().getString();
        // The match is a substring check on the display name, so the two fixed strings may appear
        // anywhere in it.
        if (!name.contains("亚波伦") && !name.contains("Apollyon")) return;
        if (data(player).get(Track.DEFENSE, AdaptationKeys.defenseKey(source, player)) >= COMPLETE) return;
        float cap = Math.min(GODLY_HIT_CAP, player.m_21223_() - 1.0f);
        if (event.getAmount() > cap) event.setAmount(cap);
    }

    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        DamageSource src = event.getSource();
        // Like onHurt, damage owned by this mod is not fed to the analyze tracker.
        if (ModDamageTypes.isOwned(src)) return;
        if (!(src.m_7639_() instanceof Player player)) return;
        if (entity == player || !WheelHandler.hasWheel(player)) return;
        AnalyzeTracker.onDamage(player, entity, event.getAmount());
    }

    /**
     * 抵消护甲减伤：newDamage = amount / (1 - reduction)，
     * reduction = min(20, max(armor/5, armor − amount/(2+toughness/4)))/25。
     */
    private static void restoreArmorPenalty(LivingEntity entity, LivingHurtEvent event) {
        // Worked example: armor 20, toughness 0, damage 10 gives max(4, 20 − 5) = 15, reduction
        // 0.6, so the amount becomes 10 / 0.4 = 25.
        double armor = entity.m_21230_();
        if (armor <= 0.0) return;
        double toughness = entity.m_21133_(Attributes.f_22285_);
        double damage = event.getAmount();
        double effective = Math.min(20.0, Math.max(armor / 5.0, armor - damage / (2.0 + toughness / 4.0)));
        double reduction = effective / 25.0;
        // A reduction of 1.0 or more would divide by zero or turn the result negative, so the
        // amount is left as is.
        if (reduction <= 0.0 || reduction >= 1.0) return;
        event.setAmount((float) (damage / (1.0 - reduction)));
    }

    /**
     * 攻击适应的追加伤害：100% 法术追击，200% 真实伤害追击，500% 按最大生命值追击，1000% 直接秒杀。
     */
    private static void applyAttackEffects(Player player, LivingEntity victim, int pct) {
        // At 1000% a spell hit for m_21233_ plus m_6103_ plus 100 is applied and the lower tiers
        // are skipped.
        if (victim.m_21224_()) return;
        if (pct >= 1000) {
            DamageSource spell = ModDamageTypes.spell(player);
            victim.f_19802_ = 0;
            victim.m_6469_(spell, victim.m_21233_() + victim.m_6103_() + 100.0f);
            return;
        }
        float atk = (float) player.m_21133_(Attributes.f_22281_);
        if (atk < 0.0f) atk = 0.0f;
        // The tiers stack. Example: attack 10 at 600% gives a 5-point spell strike, a 5-point true
        // strike and 50 plus 20% of m_21233_ as a spell strike.
        if (pct >= 100) strike(player, victim, atk * 0.5f, false);
        if (pct >= 200) strike(player, victim, atk * 0.5f, true);
        if (pct >= 500) strike(player, victim, 50.0f + victim.m_21233_() * 0.2f, false);
    }

    private static void strike(Player player, LivingEntity victim, float dmg, boolean trueDamage) {
        // f_19802_ is reset before each strike so several strikes in one hit can all land.
        if (dmg <= 0.0f || victim.m_21224_()) return;
        victim.f_19802_ = 0;
        victim.m_6469_(trueDamage ? ModDamageTypes.trueDamage(player) : ModDamageTypes.spell(player), dmg);
    }

    /**
     * Holds the last guard swing time per player UUID, cleared at logout.
     */
    private static final Map<UUID, Long> LAST_GUARD_SWING = new ConcurrentHashMap<>();

    // 格挡时挥手并播放音效，带冷却
    private static void swingGuard(Player player) {
        long now = player.m_9236_().m_46467_();
        Long last = LAST_GUARD_SWING.get(player.m_20148_());
        // Within eight ticks of the last guard nothing is shown, while the attack itself is still
        // cancelled by the caller.
        if (last != null && now - last < GUARD_SWING_COOLDOWN) return;
        LAST_GUARD_SWING.put(player.m_20148_(), now);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12346_, SoundSource.PLAYERS, 0.7f, 1.15f);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        // Applies only while holding the blade. Math.max means this can raise the speed but never
        // lower it.
        if (!player.m_21205_().m_150930_(ModItems.TELRORA_BLADE.get())) return;
        if (!MiningAdaptation.isInstant(player)) return;
        event.setNewSpeed(Math.max(event.getNewSpeed(), MiningAdaptation.INSTANT_SPEED));
    }

    /**
     * 伤害倍率：<25% 为 1，25–50% 为 1.6，50–100% 为 2.5，≥100% 从 4 起每 100% +0.75，上限 MAX_DAMAGE_MULTIPLIER。
     */
    public static float damageMultiplier(int pct) {
        // Example: 150% gives 4.0 and 250% gives 4.75. From 900% on the formula reaches 10 and the
        // cap holds it there.
        if (pct < 25) return 1.0f;
        if (pct < 50) return 1.6f;
        if (pct < 100) return 2.5f;
        int decades = Math.min(10, pct / 100);
        return Math.min(MAX_DAMAGE_MULTIPLIER, 4.0f + 0.75f * (decades - 1));
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (player == null) return;
        if (player.m_9236_().f_46443_) return;
        if (!WheelHandler.hasWheel(player)) return;
        // Every broken block counts with no cooldown, one GAIN_MINING-based gain each.
        gainDaily(player, data(player), "daily:mining", GAIN_MINING, player.m_9236_().m_46467_());
    }

    // 计入投掷适应的实体类型
    private static final Set<String> THROWN_ITEMS = Set.of(
            "snowball", "egg", "ender_pearl", "potion", "experience_bottle", "trident");
    /**
     * A persistent flag on the projectile itself, so the same entity joining a level again is not
     * counted twice.
     */
    private static final String THROW_COUNTED = "telrora_throw_counted";
    /**
     * Holds "key|amount|attacker" written by rememberHit and read by reportDeathCause.
     */
    private static final String TAG_LAST_HIT = "telrora_last_hit";   // 最近一次受伤记录，死亡时报告

    @SubscribeEvent
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        // Runs only in server levels and only for projectiles whose owner is a wheel-holding
        // player.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Projectile projectile)) return;
        if (!isThrown(projectile)) return;
        if (!(projectile.m_19749_() instanceof Player player)) return;
        if (!WheelHandler.hasWheel(player)) return;
        // 每个投掷物只计一次
        if (projectile.getPersistentData().m_128471_(THROW_COUNTED)) return;
        projectile.getPersistentData().m_128379_(THROW_COUNTED, true);
        gainDaily(player, data(player), "daily:throw", GAIN_THROW, player.m_9236_().m_46467_());
        TelroraAdvancements.onThrown(player);
    }

    private static boolean isThrown(Projectile projectile) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(projectile.m_6095_());
        // Only the path of the registry id is compared, so any namespace with one of these paths
        // also counts.
        return id != null && THROWN_ITEMS.contains(id.m_135815_());
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (!WheelHandler.hasWheel(player)) return;

        // One daily gain per jump event, with no cooldown.
        gainDaily(player, data(player), "daily:jump", GAIN_JUMP, player.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();
        // Clearing runs first, so enterRealm starts from a fresh SEED. For example, 0.01 + 0.30 ≈
        // 31%, which announces the 25% milestone.
        clearProgress(player);   // 切换维度清空适应
        if (player.m_9236_().f_46443_) return;
        if (!WheelHandler.hasWheel(player)) return;

        // The first dimension feeds the fire defense key and the second the enderman attack key;
        // other dimensions only clear.
        if (event.getTo().equals(Level.f_46429_)) {
            enterRealm(player, "chat.telrora.realm.nether", "damage:minecraft:on_fire", Track.DEFENSE);
        } else if (event.getTo().equals(Level.f_46430_)) {
            enterRealm(player, "chat.telrora.realm.end", "entity:minecraft:enderman", Track.ATTACK);
        }
    }

    // 进入新维度时给对应适应一次性进度
    private static void enterRealm(Player player, String messageKey, String key, Track track) {
        player.m_5661_(Component.m_237115_(messageKey).m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        AdaptationData data = data(player);
        // seedCombat also bumps the boost and sets GROW. refreshHold does nothing here because
        // about 0.31 is below FLOOR, so the key goes on growing.
        seedCombat(player, data, track, key);
        apply(player, data, track, key, data.get(track, key), GAIN_REALM);
        refreshHold(data, track, key, player.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void onSleep(PlayerSleepInBedEvent event) {
        // Any sleep attempt that fires this event clears progress, even when the event is later
        // denied.
        clearProgress(event.getEntity());   // 睡觉清空适应
    }

    /**
     * 重生/克隆时复制适应数据与 HUD 状态。
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Tag type 10 is the NBT compound type; the adapt compound is copied only when it is
        // present as a compound.
        if (event.getOriginal().getPersistentData().m_128425_("telrora_adapt", 10)) {
            event.getEntity().getPersistentData().m_128365_("telrora_adapt",
                    event.getOriginal().getPersistentData().m_128469_("telrora_adapt").m_6426_());
        }
        CompoundTag oldTag = event.getOriginal().getPersistentData();
        // The spin count and HUD signature carry over, so a respawn with unchanged state sends no
        // HUD packet, while a changed spin count does.
        event.getEntity().getPersistentData().m_128405_(TAG_HUD_SPIN, oldTag.m_128451_(TAG_HUD_SPIN));
        event.getEntity().getPersistentData().m_128359_(TAG_HUD_SIG, oldTag.m_128461_(TAG_HUD_SIG));
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears every UUID map of this class except none; all eight maps are dropped so the next
        // login starts with fresh send-on-change state and no pending heal.
        clearSyncState(event.getEntity().m_20148_());
        // 忘掉已发送的 HUD 签名：下次登录的新客户端还没有 HUD，必须重发
        event.getEntity().getPersistentData().m_128473_(TAG_HUD_SIG);
        BladeAbilities.onLogout(event.getEntity());
        SignatureAttack.forget(event.getEntity().m_20148_());
        BlackFlash.onLogout(event.getEntity());
    }

    private static void clearSyncState(UUID id) {
        LAST_JUMP_TIERS.remove(id);
        LAST_SPRINT_GHOST.remove(id);
        LAST_SLASH_UNLOCK.remove(id);
        LAST_EAT_SYNC.remove(id);
        PENDING_HEAL.remove(id);
        LAST_GUARD_SWING.remove(id);
        LAST_TABLE.remove(id);
        LAST_ENCHANT_GAIN.remove(id);
    }

    /**
     * Reads the spin count that spinAndHeal increments and resetAll sets back to zero.
     */
    public static int spins(Player player) {
        return player.getPersistentData().m_128451_(TAG_HUD_SPIN);
    }

    // 清空全部适应与分析数据，返回之前是否有数据
    public static boolean resetAll(Player player) {
        AdaptationData data = data(player);
        // Returns true when analyze ids or any adaptation key existed before the reset.
        boolean changed = !AnalyzeData.of(player).ids().isEmpty();
        for (Track track : Track.values()) {
            if (!data.keys(track).isEmpty()) changed = true;
        }
        data.clear();
        AnalyzeData.of(player).clear();
        player.getPersistentData().m_128405_(TAG_HUD_SPIN, 0);
        // Stats are recomputed from the emptied data, so the modifiers return to the base values
        // rather than being removed.
        applyStats(player, data);
        return changed;
    }

    public static void setProgress(Player player, Track track, String key, float value) {
        AdaptationData data = data(player);
        // Input is clamped to [0, MAX]. Announcement and decay notice are reset so milestones fire
        // again as the key grows.
        float clamped = Math.max(0.0f, Math.min(MAX, value));
        data.set(track, key, clamped);
        data.setAnnounced(track, key, 0);
        data.setNoticeSent(track, key, false);
        if (track.isDaily()) {
            data.setActiveAt(track, key, player.m_9236_().m_46467_());
        } else {
            // Combat keys at FLOOR or above get HOLD with a 600-tick deadline. Lower values get
            // GROW with a deadline of now, so GROW sets a fresh hold when FLOOR is reached.
            data.setMode(track, key, clamped >= FLOOR ? AdaptationData.HOLD : AdaptationData.GROW);
            data.setHoldUntil(track, key, player.m_9236_().m_46467_()
                    + (clamped >= FLOOR ? HOLD_SECONDS * 20L : 0L));
        }
        // Effects and stats are applied right away instead of waiting for the next once-per-second
        // tick.
        applyDailyEffects(player, data);
        applyStats(player, data);
    }

    private static void clearProgress(Player player) {
        if (player.m_9236_().f_46443_) return;
        if (!WheelHandler.hasWheel(player)) return;
        AdaptationData data = data(player);
        boolean has = false;
        for (Track track : Track.values()) {
            // With no keys on any track the method returns silently, so no cleared message is
            // sent.
            if (!data.keys(track).isEmpty()) { has = true; break; }
        }
        if (!has) return;
        data.clear();
        applyStats(player, data);
        player.m_5661_(Component.m_237115_("chat.telrora.adapt.cleared").m_130940_(ChatFormatting.GRAY), true);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, and only on the server.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        if (player.m_9236_().f_46443_) {
            return;
        }
        // SukunaCleave ticks before the wheel check, so it runs for every server player.
        SukunaCleave.tick(player);
        if (!WheelHandler.hasWheel(player)) {
            return;
        }
        AdaptationData data = data(player);
        SignatureDefense.tick(player, data);
        SignatureAttack.tickFlight(player);
        LiquidWalk.tick(player, data);
        tickFastHeal(player);
        VoidDomain.tick(player);
        FireArrow.tick(player);
        AntiGravity.tick(player);
        SignatureAttack.tickQueue(player);
        MeleeCombo.tick(player);
        BladeAbilities.tickHold(player);
        // 以下每秒执行一次
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        // Environmental gains run before advanceDaily, so a key gained this second has activeAt =
        // now and stays in GROW.
        if (player.m_20142_()) {
            gainDaily(player, data, "daily:sprint", GAIN_SPRINT, now);
        }
        if (player.m_20069_()) {
            gainDaily(player, data, "daily:water", GAIN_WATER, now);
        }
        if (player.m_20077_()) {
            gainDaily(player, data, "daily:lava", GAIN_LAVA, now);
        }
        if (isInDarkness(player)) {
            gainDaily(player, data, "daily:dark", GAIN_DARK, now);
        }
        if (isInCave(player)) {
            gainDaily(player, data, "daily:cave", GAIN_CAVE, now);
        }
        if (isInThunderstorm(player)) {
            feedDefense(player, data, "damage:minecraft:lightning_bolt", GAIN_LIGHTNING, now);
        }
        int count = MalevolentShrine.countEnemies(player);
        // The multiplier scales with crowd size and stops at 2. Example: 8 enemies gives 1.6, so
        // the swarm key gets 0.08 × 1.6 = 0.128.
        if (count >= 5) {
            float multiplier = Math.min(2.0f, count / 5.0f);
            feedDefense(player, data, "swarm", GAIN_SWARM * multiplier, now);
        }
        // 身上的非有益效果累积效果适应
        for (MobEffectInstance inst : player.m_21220_()) {
            // Effects for which m_19486_ is true are skipped; each other active effect gets one
            // gain per second.
            if (inst.m_19544_().m_19486_()) continue;
            gainEffect(player, AdaptationKeys.effectKey(inst.m_19544_()), now);
        }

        // Attack and defense keys advance first, then daily keys. The display and stat steps below
        // see values already updated this second.
        for (Track track : Track.values()) {
            if (track.isDaily()) continue;
            for (String key : data.keys(track)) {
                advanceCombat(player, data, track, key, now);
            }
        }
        for (String key : data.keys(Track.DAILY)) {
            advanceDaily(player, data, key, now);
        }
        applyDailyEffects(player, data);
        applyStats(player, data);
        syncJumpTiers(player, data);
        if (player instanceof ServerPlayer modifierTarget) MiningAdaptation.sync(modifierTarget);
        if (player instanceof ServerPlayer ghostTarget) {
            // The wanted state is compared with the last one sent; a missing entry forces the
            // first send.
            boolean wantGhost = data.get(Track.DAILY, "daily:sprint") >= SPRINT_GHOST;
            Boolean sentGhost = LAST_SPRINT_GHOST.get(player.m_20148_());
            if (sentGhost == null || sentGhost != wantGhost) {
                LAST_SPRINT_GHOST.put(player.m_20148_(), wantGhost);
                TelroraNetwork.sendSprintGhost(ghostTarget, wantGhost);
            }
        }
        if (player instanceof ServerPlayer hudTarget) {
            syncHud(hudTarget, data);
        }
        BladeHandler.updateSkin(player);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        // The death cause is reported for every player before the wheel check. Only wheel holders
        // get the blade's chance to prevent death.
        reportDeathCause(player);
        if (!WheelHandler.hasWheel(player)) return;
        BladeHandler.trySaveFromDeath(player, event);
    }

    // 记录最近一次受伤：适应 key | 伤害 | 攻击者名
    private static void rememberHit(Player player, DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        // Stores m_7755_ of the attacker, or "-" when the source has none.
        String who = attacker == null ? "-" : attacker.m_7755_().getString();
        player.getPersistentData().m_128359_(TAG_LAST_HIT,
                AdaptationKeys.defenseKey(source, player) + "|" + Math.round(amount) + "|" + who);
    }

    // 死亡时报告最近一次受伤并清除记录
    private static void reportDeathCause(Player player) {
        String hit = player.getPersistentData().m_128461_(TAG_LAST_HIT);
        if (hit.isEmpty()) return;
        // The split stops at three parts, so an attacker name containing '|' stays whole. Shorter
        // records fall back to "?" and "-".
        String[] parts = hit.split("\\|", 3);
        String key = parts[0];
        String amount = parts.length > 1 ? parts[1] : "?";
        String who = parts.length > 2 ? parts[2] : "-";
        TelroraMod.LOGGER.info("[telrora] 死因: {} ({} 点) 来自 {}", key, amount, who);
        player.m_5661_(Component.m_237110_("chat.telrora.death.cause", key, amount), false);
        // Removed after reporting, so the same hit is not reported for a later death.
        player.getPersistentData().m_128473_(TAG_LAST_HIT);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Runs for every living entity with no side or wheel check; the called skills decide what
        // applies.
        EternalBleeding.tick(event.getEntity());
        SignatureAttack.tickServants(event.getEntity());
    }

    // 带有永久伤口时，流血效果不可移除
    @SubscribeEvent
    public static void onBleedRemove(MobEffectEvent.Remove event) {
        if (event.getEffect() != ModEffects.BLEEDING.get()) return;
        // Removal is blocked only for the bleeding effect and only while the entity has a wound.
        if (!EternalBleeding.hasWound(event.getEntity())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBleedTargetDeath(LivingDeathEvent event) {
        // Runs for every dying entity, so wound state never outlives its holder.
        EternalBleeding.clear(event.getEntity());
    }

    private static void syncJumpTiers(Player player, AdaptationData data) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Jump tiers come from sprint progress, not jump progress. A packet is sent only when the
        // tier count changes or no value was sent yet.
        int tiers = AirJump.tiersFor(data.get(Track.DAILY, "daily:sprint"));
        UUID id = player.m_20148_();
        Integer last = LAST_JUMP_TIERS.get(id);
        if (last != null && last == tiers) {
            return;
        }
        LAST_JUMP_TIERS.put(id, tiers);
        TelroraNetwork.sendJumpTier(serverPlayer, tiers);
    }

    private static boolean isInDarkness(Player player) {
        // Uses the light value at the player's block position; DARK_LIGHT_LEVEL sets the cutoff.
        return player.m_9236_().m_46803_(player.m_20183_()) <= DARK_LIGHT_LEVEL;
    }

    // 看不到天空且不高于海平面
    private static boolean isInCave(Player player) {
        BlockPos pos = player.m_20183_();
        if (player.m_9236_().m_45527_(pos)) {
            return false;
        }
        // Needs both conditions: no sky view from the block position, and a y no higher than
        // m_5736_ of the level.
        return pos.m_123342_() <= player.m_9236_().m_5736_();
    }

    private static boolean isInThunderstorm(Player player) {
        // Requires the level flag checked by m_46470_ plus sky view at the player's position, so a
        // covered player gains nothing.
        return player.m_9236_().m_46470_() && player.m_9236_().m_45527_(player.m_20183_());
    }

    // 环境直接喂给防御轨的固定进度
    private static void feedDefense(Player player, AdaptationData data, String key, float baseGain, long now) {
        // Unlike gainCombat there is no FLOOR gate or contributionOf scaling: the fixed amount is
        // added even while the key is still auto-growing.
        seedCombat(player, data, Track.DEFENSE, key);
        float progress = data.get(Track.DEFENSE, key);
        apply(player, data, Track.DEFENSE, key, progress, baseGain);
        refreshHold(data, Track.DEFENSE, key, now);
    }

    public static boolean hasSuffocationPhase(Player player) {
        if (!WheelHandler.hasWheel(player)) {
            return false;
        }
        AdaptationData data = data(player);
        // Any one of the three completed keys enables the phase; the daily cave key counts
        // alongside the two defense keys.
        return data.get(Track.DEFENSE, "damage:minecraft:suffocation") >= COMPLETE
                || data.get(Track.DEFENSE, "damage:minecraft:in_wall") >= COMPLETE
                || data.get(Track.DAILY, "daily:cave") >= COMPLETE;
    }

    public static boolean hasEffectImmunity(Player player, MobEffect effect) {
        if (!WheelHandler.hasWheel(player)) return false;
        // Uses the same effect key that gainEffect builds, so an effect becomes ignored once its
        // key reaches COMPLETE.
        return data(player).get(Track.DEFENSE, AdaptationKeys.effectKey(effect)) >= COMPLETE;
    }

    // ===== 日常轨效果 =====
    private static void applyDailyEffects(Player player, AdaptationData data) {
        float mining = data.get(Track.DAILY, "daily:mining");
        float sprint = data.get(Track.DAILY, "daily:sprint");
        float jump = data.get(Track.DAILY, "daily:jump");
        // These 60-tick effects are renewed every second, so they stay active while the progress
        // holds and run out within three seconds once it drops.
        applyByProgress(player, mining, MobEffects.f_19598_);
        applyByProgress(player, sprint, MobEffects.f_19596_);
        applyByProgress(player, jump, MobEffects.f_19603_);
        applyStepHeight(player, sprint >= COMPLETE);
        // Either sprint at SPRINT_FOOD or a completed eat key locks food; when both apply,
        // lockFood runs twice with the same result.
        if (sprint >= SPRINT_FOOD) {
            lockFood(player);
        }
        applyGravity(player, jump >= COMPLETE);
        if (data.get(Track.DAILY, "daily:eat") >= COMPLETE) {
            lockFood(player);
        }
        if (data.get(Track.DAILY, "daily:water") >= COMPLETE) {
            // Two effects are refreshed for 60 ticks while daily water is complete. Lava
            // completion instead sets m_7311_ to 0 every second.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19592_, 60, 0, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 60, 0, true, false, true));
        }
        if (data.get(Track.DAILY, "daily:lava") >= COMPLETE) {
            player.m_7311_(0);
        }

        float dark = data.get(Track.DAILY, "daily:dark");
        if (dark >= COMPLETE) {
            // The darkness effect lasts 400 ticks, longer than the one-second refresh gap.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 400, 0, true, false, true));
        }
        if (player instanceof ServerPlayer serverTarget) DarkSight.update(serverTarget, dark);
        // The eat percentage is synced to the client so onEatStart can shorten eating client-side
        // with the same formula.
        if (player instanceof ServerPlayer eatTarget) syncEatSpeed(eatTarget, percent(data.get(Track.DAILY, "daily:eat")));
    }

    private static void applyStepHeight(Player player, boolean on) {
        AttributeInstance instance = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (instance == null) {
            return;
        }
        // The method is idempotent: it adds the modifier only when missing and removes it only
        // when present, so calling it every second adds nothing twice.
        AttributeModifier existing = instance.m_22111_(STEP_MODIFIER);
        if (!on) {
            if (existing != null) {
                instance.m_22120_(STEP_MODIFIER);
            }
            return;
        }
        if (existing != null) {
            return;
        }
        instance.m_22118_(new AttributeModifier(STEP_MODIFIER, "telrora_step_height", STEP_HEIGHT_BONUS,
                AttributeModifier.Operation.ADDITION));
    }

    private static void applyGravity(Player player, boolean on) {
        AttributeInstance instance = player.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        if (instance == null) {
            return;
        }
        AttributeModifier existing = instance.m_22111_(GRAVITY_MODIFIER);
        // Same add-once, remove-when-off pattern as applyStepHeight, keyed by GRAVITY_MODIFIER.
        if (!on) {
            if (existing != null) {
                instance.m_22120_(GRAVITY_MODIFIER);
            }
            return;
        }
        if (existing != null) {
            return;
        }
        instance.m_22118_(new AttributeModifier(GRAVITY_MODIFIER, "telrora_low_gravity", GRAVITY_CUT,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * 吃完食物累积进食适应；≥ EAT_BUFF 时随机给一个增益。
     */
    @SubscribeEvent
    public static void onEatFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (!WheelHandler.hasWheel(player)) return;
        // Only items for which m_41614_ is true count; the gain comes first so the threshold check
        // below sees the new value.
        if (!event.getItem().m_41614_()) return;
        AdaptationData data = data(player);
        long now = player.m_9236_().m_46467_();
        gainDaily(player, data, "daily:eat", GAIN_EAT, now);
        float progress = data.get(Track.DAILY, "daily:eat");
        if (progress < EAT_BUFF) return;
        int pct = percent(progress);
        MobEffect buff = EatAdaptation.rollBuff();
        // Duration and amplifier both scale with the eat percent through EatAdaptation.
        player.m_7292_(new MobEffectInstance(buff, EatAdaptation.buffTicks(pct),
                EatAdaptation.buffAmplifier(pct), true, false, true));
        player.m_5661_(Component.m_237110_("chat.telrora.eat.buff",
                Component.m_237115_(buff.m_19481_())).m_130940_(ChatFormatting.GOLD), true);
    }

    // 按进食适应缩短进食时间；客户端用同步过来的百分比
    @SubscribeEvent
    public static void onEatStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!event.getItem().m_41614_()) return;
        int pct;
        // Runs on both sides. The client uses the percent last synced by syncEatSpeed; the server
        // reads stored progress, and a player without the wheel uses 0.
        if (player.m_9236_().f_46443_) {
            pct = EatAdaptation.clientPercent();
        } else if (WheelHandler.hasWheel(player)) {
            pct = percent(data(player).get(Track.DAILY, "daily:eat"));
        } else {
            pct = 0;
        }
        int ticks = EatAdaptation.eatTicks(pct);
        // The duration is only ever shortened, never made longer.
        if (ticks < event.getDuration()) event.setDuration(ticks);
    }

    private static final Map<UUID, Integer> LAST_EAT_SYNC = new ConcurrentHashMap<>();

    /**
     * Sends the percent only when it differs from the last value sent, which happens at most once
     * per second from applyDailyEffects.
     */
    private static void syncEatSpeed(ServerPlayer player, int percent) {
        Integer last = LAST_EAT_SYNC.get(player.m_20148_());
        if (last != null && last == percent) return;
        LAST_EAT_SYNC.put(player.m_20148_(), percent);
        TelroraNetwork.sendEatSpeed(player, percent);
    }

    // ===== 附魔与钓鱼 =====
    private static final Map<UUID, Long> LAST_TABLE = new ConcurrentHashMap<>();    // 最近一次使用附魔台的时间
    /**
     * Together with LAST_TABLE this gates enchant gains and refunds per player; both are cleared
     * at logout.
     */
    private static final Map<UUID, Long> LAST_ENCHANT_GAIN = new ConcurrentHashMap<>(); // 最近一次附魔适应增长的时间

    /**
     * 附魔台计算等级时：给最近的玩家累积附魔适应（带冷却），每 100% 让附魔等级 +1（最多 +10）。
     */
    @SubscribeEvent
    public static void onEnchantLevelSet(EnchantmentLevelSetEvent event) {
        if (event.getLevel().f_46443_) return;
        if (event.getEnchantLevel() <= 0) return;
        BlockPos pos = event.getPos();
        // The player credited is the nearest one within 8 blocks of the table's block centre, not
        // necessarily the one using it.
        Player player = event.getLevel().m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, 8.0, false);
        if (player == null) return;
        if (!WheelHandler.hasWheel(player)) return;
        long now = event.getLevel().m_46467_();
        // The table time is stored even during the gain cooldown, so the refund window follows the
        // latest level calculation.
        LAST_TABLE.put(player.m_20148_(), now);
        AdaptationData data = data(player);
        float progress = data.get(Track.DAILY, "daily:enchant");
        Long lastGain = LAST_ENCHANT_GAIN.get(player.m_20148_());
        if (lastGain == null || now - lastGain >= ENCHANT_GAIN_COOLDOWN) {
            LAST_ENCHANT_GAIN.put(player.m_20148_(), now);
            gainDaily(player, data, "daily:enchant", GAIN_ENCHANT, now);
            progress = data.get(Track.DAILY, "daily:enchant");
        }
        // One extra level per full 100%, capped at 10. Example: progress 2.3 gives 230%, so 2 is
        // added to the original level.
        int bonus = Math.min(10, percent(progress) / 100);
        if (bonus > 0) event.setEnchantLevel(event.getOriginalLevel() + bonus);
    }

    /**
     * 附魔适应完成后，刚用过附魔台时的等级消耗被退还。
     */
    @SubscribeEvent
    public static void onEnchantXpCost(PlayerXpEvent.LevelChange event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // Only level decreases are handled: a negative change within 60 ticks of a table event is
        // set to zero once daily enchant progress is at least COMPLETE.
        if (event.getLevels() >= 0) return;   // 只处理等级减少
        if (!WheelHandler.hasWheel(player)) return;
        if (data(player).get(Track.DAILY, "daily:enchant") < COMPLETE) return;
        Long tableAt = LAST_TABLE.get(player.m_20148_());
        if (tableAt == null) return;
        if (player.m_9236_().m_46467_() - tableAt > ENCHANT_TABLE_WINDOW) return;
        TelroraMod.LOGGER.info("[telrora] enchant refunded {} levels ({})", -event.getLevels(), player.m_7755_().getString());
        event.setLevels(0);
    }

    @SubscribeEvent
    public static void onItemFished(ItemFishedEvent event) {
        // The gain is applied before reading progress, so this catch already uses the raised
        // value.
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (!WheelHandler.hasWheel(player)) return;

        AdaptationData data = data(player);
        long now = player.m_9236_().m_46467_();
        gainDaily(player, data, "daily:fishing", GAIN_FISHING, now);
        float progress = data.get(Track.DAILY, "daily:fishing");

        // ≥100%：鱼竿不掉耐久
        if (progress >= COMPLETE) event.damageRodBy(0);
        // 掉落倍数：每 FISHING_PER_TIER 进度多一份，最多 4 倍
        int mult = (int) Math.min(4.0f, 1.0f + progress / FISHING_PER_TIER);
        // Example: progress 2.0 gives a multiplier of 2, while 1.0 gives 1.5 cut to 1, so no
        // copies until 2.0.
        if (mult > 1) {
            // The drops are copied into base first, so the loop adds copies of the original catch
            // only and not of stacks added along the way.
            List<ItemStack> base = new ArrayList<>(event.getDrops());
            for (int i = 1; i < mult; i++)
                for (ItemStack s : base) event.getDrops().add(s.m_41777_());
        }
        // ≥ FISHING_TREASURE：额外随机一件宝藏
        if (progress >= FISHING_TREASURE)
            event.getDrops().add(new ItemStack(FISHING_TREASURES[player.m_217043_().m_188503_(FISHING_TREASURES.length)]));
    }

    private static void lockFood(Player player) {
        FoodData food = player.m_36324_();
        // Sets both food values to 20 each time it is called; callers repeat this every second
        // while the condition holds.
        food.m_38705_(20);
        food.m_38717_(20.0f);
    }

    private static void applyByProgress(Player player, float progress, MobEffect effect) {
        int pct = percent(progress);
        int amplifier = 0;
        // The count of thresholds met, minus one, is the amplifier. Example: 30% meets 10 and 25,
        // giving amplifier 1; below 10% no effect is applied.
        for (int threshold : EFFECT_THRESHOLDS) {
            if (pct >= threshold) {
                amplifier++;
            }
        }
        if (amplifier <= 0) {
            return;
        }
        amplifier = Math.min(MAX_EFFECT_AMPLIFIER, amplifier - 1);
        player.m_7292_(new MobEffectInstance(effect, 60, amplifier, true, false, true));
    }

    // ===== 转盘授予/重置 =====
    public static void onWheelGranted(Player player) {
        applyStats(player, data(player));
        // Stats are applied before m_21153_ is set to m_21233_, so the new health bonus is filled
        // at once.
        player.m_21153_(player.m_21233_());
    }

    /**
     * 移除转盘时清掉本类及相关技能加上的所有属性修饰符。
     */
    public static void onWheelReset(Player player) {
        // A value of 0 makes setModifier remove without re-adding. The crack and signature
        // modifiers are stripped by their own UUIDs.
        setModifier(player, Attributes.f_22276_, HEALTH_MODIFIER, "telrora_adapt_health", 0.0);
        setModifier(player, Attributes.f_22284_, ARMOR_MODIFIER, "telrora_adapt_armor", 0.0);
        setModifier(player, Attributes.f_22278_, EXPLOSION_MODIFIER, "telrora_blast_resist", 0.0);
        strip(player, Attributes.f_22276_, CrackEffects.ID_MAX_HEALTH);
        strip(player, Attributes.f_22284_, CrackEffects.ID_ARMOR);
        strip(player, Attributes.f_22281_, CrackEffects.ID_ATTACK);
        strip(player, Attributes.f_22284_, SignatureDefense.BRUTE_ARMOR);
        applyStepHeight(player, false);
        applyGravity(player, false);
        // After the health modifiers are removed, the current value is clamped down to the new
        // m_21233_.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    private static void strip(Player player, net.minecraft.world.entity.ai.attributes.Attribute attr, UUID id) {
        AttributeInstance inst = player.m_21051_(attr);
        // Removes only when a modifier with that id is present.
        if (inst != null && inst.m_22111_(id) != null) inst.m_22120_(id);
    }

    // 生命/护甲随完成的防御适应数增加；完成爆炸适应后击退抗性为 1
    private static void applyStats(Player player, AdaptationData data) {
        // Counts completed defense keys. The blast-resist modifier is 1.0 when either explosion
        // key is complete, otherwise 0 and removed.
        int done = data.completedCount(Track.DEFENSE);
        setModifier(player, Attributes.f_22276_, HEALTH_MODIFIER, "telrora_adapt_health",
                BASE_HEALTH + HEALTH_PER_ADAPTATION * done);
        setModifier(player, Attributes.f_22284_, ARMOR_MODIFIER, "telrora_adapt_armor",
                BASE_ARMOR + ARMOR_PER_ADAPTATION * done);
        boolean explosionProof = data.get(Track.DEFENSE, "damage:minecraft:explosion") >= COMPLETE
                || data.get(Track.DEFENSE, "damage:minecraft:player_explosion") >= COMPLETE;
        setModifier(player, Attributes.f_22278_, EXPLOSION_MODIFIER, "telrora_blast_resist",
                explosionProof ? 1.0 : 0.0);
        // Clamping keeps health within the ceiling when lost completions lower the health
        // modifier.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    // 数值没变则不动；否则替换修饰符，值为 0 时只移除
    private static void setModifier(Player player, net.minecraft.world.entity.ai.attributes.Attribute attr,
                                    UUID id, String name, double value) {
        AttributeInstance instance = player.m_21051_(attr);
        if (instance == null) {
            return;
        }
        AttributeModifier existing = instance.m_22111_(id);
        // Values within 1e-4 of the existing one are left alone, so the once-per-second call does
        // not remove and re-add an unchanged modifier.
        if (existing != null && Math.abs(existing.m_22218_() - value) < 1.0E-4) {
            return;
        }
        // The old modifier is removed before the new one is added, so at most one modifier per
        // UUID stays on the attribute.
        if (existing != null) {
            instance.m_22120_(id);
        }
        // Values of zero or less leave the attribute with no modifier for this id.
        if (value > 0.0) {
            instance.m_22118_(new AttributeModifier(id, name, value, AttributeModifier.Operation.ADDITION));
        }
    }
}
