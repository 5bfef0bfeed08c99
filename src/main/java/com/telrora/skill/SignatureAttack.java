package com.telrora.skill;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationKeys;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.advancement.TelroraAdvancements;
import com.telrora.entity.SlashProjectile;
import com.telrora.registry.ModDamageTypes;
import com.telrora.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The signature attacks driven by attack-track adaptation: every melee hit
 * launches a burst of slash projectiles whose count grows with adaptation, and
 * once an enemy kind reaches full adaptation a class-specific signature fires on
 * each hit against that kind.
 *
 * <h3>ONE PER 0.5 SECONDS (10 ticks)</h3>
 * Every signature shares one per-player gate.
 *
 * <p>Also handles flight gained from adapting to flying kinds and the lifespan
 * of summoned zombie servants.
 */
public final class SignatureAttack {

    private static final Random RANDOM = new Random();
    /**
     * Slashes still counting down for each player. tickQueue removes a player's key once the list
     * empties.
     */
    private static final Map<UUID, List<PendingSlash>> PENDING = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_SIGNATURE = new ConcurrentHashMap<>();
    private static final int SIGNATURE_GAP = 10; // ticks — one signature every 0.5 s

    /** Knockback speed for the heavy-brute signature. */
    private static final double KNOCKBACK = 2.2;
    /** Space Lock duration (ticks). */
    private static final int SPACE_LOCK_TICKS = 40;

    // ─── Hit → scaling slashes ───

    /**
     * Handles a melee hit on {@code primary}: rolls a random adaptation, applies
     * the eternal bleeding cut once learned, fires the slash burst and, at full
     * adaptation to the target's kind, its class-specific signature.
     */
    public static void apply(Player player, LivingEntity primary, AdaptationData data) {
        // A self-hit or a hit on a dying target does nothing at all: no roll, no bleeding, no
        // slash and no signature.
        if (primary == player || primary.m_21224_()) return;

        String key = AdaptationKeys.attackKey(primary);
        int pct = AdaptationManager.percent(data.get(Track.ATTACK, key));

        // The hit can roll a random adaptation, scaled by this kind's percent.
        AdaptationManager.rollRandomAdaptation(player, pct);

        // Once the bleeding adaptation is learned, every hit cuts.
        if (data.get(Track.ATTACK, "random:bleeding") >= 1.0f) {
            EternalBleeding.cut(player, primary);
        }

        // The burst fires before the full-adaptation check, so every hit gets slashes even below
        // 1.0 progress.
        slash(player, primary, data);

        // Full adaptation to this kind unlocks its signature, behind the shared gate.
        float progress = data.get(Track.ATTACK, key);
        // Progress is checked before the gate, because signatureReady stamps the clock when it
        // passes. A hit below full adaptation leaves the gate untouched, but kinds that fall to
        // the default branch still use it up.
        if (progress < 1.0f) return;
        if (!signatureReady(player)) return;

        // idOf returns "" for an unregistered type, which lands in the default branch.
        switch (idOf(primary)) {
            case "minecraft:zombie" -> summonReinforcements(player, primary, progress);
            case "minecraft:spider", "minecraft:cave_spider" -> venom(primary, progress);
            case "minecraft:creeper" -> blast(player, primary, progress);
            case "minecraft:husk" ->
                    effect(primary, MobEffects.f_19612_, 240, 1);
            case "minecraft:wither_skeleton", "minecraft:wither" ->
                    effect(primary, MobEffects.f_19615_, 240, 1);
            case "minecraft:stray" ->
                    effect(primary, MobEffects.f_19597_, 240, 1);
            case "minecraft:blaze" -> primary.m_7311_(600);
            case "minecraft:ghast" -> smallExplosion(player, primary);
            case "minecraft:hoglin", "minecraft:ravager" ->
                    knockAway(player, primary);
            case "minecraft:enderman" -> SpaceLock.lock(primary, SPACE_LOCK_TICKS);
            case "minecraft:shulker" ->
                    effect(primary, MobEffects.f_19620_, 120, 1);
            case "minecraft:guardian" ->
                    effect(primary, MobEffects.f_19599_, 240, 1);
            case "minecraft:elder_guardian" ->
                    effect(primary, MobEffects.f_19599_, 300, 2);
            case "minecraft:vindicator" -> breakShield(primary);
            case "minecraft:evoker" -> evokerBurst(player, primary);
            case "minecraft:witch" -> randomDebuff(primary);
            default -> {
                // Everything else scales with slashes only.
            }
        }
    }

    /**
     * Whether hits on {@code target} ignore armor: only a fully adapted
     * Piglin Brute.
     */
    public static boolean ignoresArmor(Player player, LivingEntity target) {
        AdaptationData data = AdaptationManager.data(player);
        if (data.get(Track.ATTACK, AdaptationKeys.attackKey(target)) < 1.0f) return false;
        return "minecraft:piglin_brute".equals(idOf(target));
    }

    /** Per-player gate shared by every signature — one per 0.5 s. */
    private static boolean signatureReady(Player player) {
        long now = player.m_9236_().m_46467_();
        Long last = LAST_SIGNATURE.get(player.m_20148_());
        // With last at 100, a hit at now 105 is refused (5 < 10) and one at 110 passes. If game
        // time moves backwards, the difference is negative and the gate stays shut until time
        // passes last + 10.
        if (last != null && now - last < SIGNATURE_GAP) return false;
        LAST_SIGNATURE.put(player.m_20148_(), now);
        return true;
    }

    /** Forgets a player's signature clock. */
    public static void forget(UUID playerId) {
        // Only the signature clock is cleared; queued slashes, the slash tick and the summon time
        // are kept.
        LAST_SIGNATURE.remove(playerId);
    }

    // ─── Slash projectiles — the scaling barrage ───

    /** Max slashes fired by one hit. */
    private static final int MAX_SLASHES = 5;
    /** Attack-adaptation progress per extra slash. */
    private static final float SLASHES_PER = 2.5f;
    /** Horizontal fan spread between stacked slashes (degrees). */
    private static final float SLASH_SPREAD_DEG = 8f;
    private static final float SLASH_ANYWHERE = 2.5f;
    /** Slash projectile speed. */
    private static final double SLASH_SPEED = 2.0;
    /** Ticks between consecutive slashes of one burst. */
    private static final int SLASH_GAP = 2;

    private static void slash(Player player, LivingEntity primary, AdaptationData data) {
        spawnSlash(player, primary, data);
    }

    /** Fires a slash burst on a swing, without a target. */
    public static void trySwingSlash(Player player) {
        if (player.m_9236_().f_46443_) return;
        spawnSlash(player, null, AdaptationManager.data(player));
    }

    /** Builds + spawns the slash burst toward {@code primary} (may be null). */
    private static void spawnSlash(Player player, @Nullable LivingEntity primary,
                                   AdaptationData data) {
        if (player.m_9236_().f_46443_) return;

        // No slash until it is unlocked, and at most one burst per tick.
        if (!hasSlash(player)) return;
        // Runs after hasSlash, so a player without the slash never stamps the tick. A swing burst
        // and a hit burst on the same tick fire only once.
        if (slashedThisTick(player)) return;

        float damage = (float) player.m_21133_(Attributes.f_22281_);
        // The tick is already stamped here, so with zero or negative attack damage the player gets
        // no burst for the rest of this tick.
        if (damage <= 0f) return;

        int count = slashCount(data, primary);
        for (int i = 0; i < count; i++) {
            // The fan is centred on the aim: count 3 gives -8, 0, 8 degrees and count 4 gives -12,
            // -4, 4, 12.
            float offset = (i - (count - 1) / 2f) * SLASH_SPREAD_DEG; // neat fan
            // Roll is uniform in [-30, 30) degrees.
            float roll = (RANDOM.nextFloat() - 0.5f) * 60.0f; // random roll
            // The first slash fires now and slash i fires i * 2 ticks later, so a full burst of 5
            // spans 8 ticks.
            if (i == 0) fireSlash(player, damage, offset, roll, primary);
            else queueSlash(player, i * SLASH_GAP,
                    damage, offset, roll, primary);
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.SLASH.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * A queued slash, fired from {@link #tickQueue}; the target is resolved by
     * UUID at fire time, so queued slashes never hold entity references.
     */
    private static final class PendingSlash {
        private int ticks;
        private final float damage;
        private final float offset;
        private final float roll;
        private final UUID primaryId;

        private PendingSlash(int ticks, float damage, float offset, float roll, UUID primaryId) {
            this.ticks = ticks;
            this.damage = damage;
            this.offset = offset;
            this.roll = roll;
            this.primaryId = primaryId;
        }
    }

    /** Queues a STACKED slash {@code delay} ticks out. */
    private static void queueSlash(Player player, int delay,
                                   float damage, float offset, float roll, @Nullable LivingEntity primary) {
        // The target is stored as a UUID, or as null when there is none.
        PENDING.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>())
                .add(new PendingSlash(delay, damage, offset, roll,
                        primary == null ? null : primary.m_20148_()));
    }

    /** Counts down the player's queued slashes and fires the ones that are due. */
    public static void tickQueue(Player player) {
        List<PendingSlash> list = PENDING.get(player.m_20148_());
        if (list == null || list.isEmpty()) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        List<PendingSlash> ready = null;
        for (PendingSlash p : list) {
            // A slash queued with delay 2 becomes due on the second tickQueue call.
            if (--p.ticks <= 0) {
                if (ready == null) ready = new ArrayList<>();
                ready.add(p);
            }
        }
        if (ready == null) return;
        // Due entries are removed after the loop, because removing them while iterating the list
        // would throw ConcurrentModificationException.
        list.removeAll(ready);
        if (list.isEmpty()) PENDING.remove(player.m_20148_());

        for (PendingSlash p : ready) {
            LivingEntity target = null;
            if (p.primaryId != null) {
                Entity e = level.m_142646_().m_142694_(p.primaryId);
                // A target that is gone or dead still gets its slash fired, just without a target.
                if (e instanceof LivingEntity live && live.m_6084_()) target = live;
            }
            fireSlash(player, p.damage, p.offset, p.roll, target);
        }
    }

    /** Spawns one slash, turned horizontally by {@code offset} degrees around the vertical axis. */
    private static void fireSlash(Player player, float damage, float offset, float roll,
                                  @Nullable LivingEntity primary) {
        Vec3 dir = player.m_20154_()
                .m_82524_((float) Math.toRadians(offset));

        SlashProjectile slash = new SlashProjectile(player, damage, roll, primary);
        slash.m_20256_(dir.m_82490_(SLASH_SPEED));
        player.m_9236_().m_7967_(slash);
    }

    /**
     * Slashes for this hit: one plus one per {@link #SLASHES_PER} of attack
     * progress on the target's kind (or the best kind when there is no target),
     * capped at {@link #MAX_SLASHES}.
     */
    private static int slashCount(AdaptationData data, @Nullable LivingEntity primary) {
        float progress;
        if (primary != null) {
            progress = data.get(Track.ATTACK, AdaptationKeys.attackKey(primary));
        } else {
            // Starting at 0 means a player with no attack keys gets a single slash.
            progress = 0f;
            for (String key : data.keys(Track.ATTACK)) {
                progress = Math.max(progress, data.get(Track.ATTACK, key));
            }
        }
        // Examples: progress 0 gives 1 slash, 2.5 gives 2, 4.9 gives 2, 7.5 gives 4, and 10 or
        // more is clamped to 5. Negative progress truncates toward zero and is clamped up to 1.
        int stacked = 1 + (int) (progress / SLASHES_PER);
        return Mth.m_14045_(stacked, 1, MAX_SLASHES);
    }

    /** True once this player already slashed on the current game tick. */
    private static boolean slashedThisTick(Player player) {
        long now = player.m_9236_().m_46467_();
        Long last = LAST_SLASH.get(player.m_20148_());
        // Same-tick detection compares the stored tick with the current game time, allowing one
        // burst per game tick.
        if (last != null && last == now) return true;
        LAST_SLASH.put(player.m_20148_(), now);
        return false;
    }

    private static final Map<UUID, Long> LAST_SLASH = new ConcurrentHashMap<>();

    // ─── Slash unlock ───

    /** Whether the player has the slash; unlocks it permanently once its conditions are met. */
    public static boolean hasSlash(Player player) {
        AdaptationData data = AdaptationManager.data(player);
        // Once unlocked, the slash stays unlocked.
        if (data.get(Track.ATTACK, "unlock:slash") >= 1f) return true;
        if (!reachedSlash(data)) return false;
        // Stored as progress on the attack track, so the unlock survives wherever adaptation data
        // is kept.
        data.set(Track.ATTACK, "unlock:slash", 1f);
        TelroraAdvancements.onSlashLearned(player);
        return true;
    }

    /** The conditions that unlock the slash. */
    private static boolean reachedSlash(AdaptationData data) {
        // Full attack adaptation to skeletons.
        if (data.get(Track.ATTACK, "entity:minecraft:skeleton") >= 1f) return true;
        // Full defense adaptation to phantoms.
        if (data.get(Track.DEFENSE, "entity:minecraft:phantom") >= 1f) return true;
        // Full defense adaptation to thrown damage.
        if (data.get(Track.DEFENSE, "damage:minecraft:thrown") >= 1f) return true;
        // Full defense adaptation to arrows.
        if (data.get(Track.DEFENSE, "damage:minecraft:arrow") >= 1f) return true;
        // Any entity kind adapted to 2.5 on the attack track.
        for (String key : data.keys(Track.ATTACK)) {
            // Only keys starting with "entity:" count, so the unlock marker and "random:" keys
            // never satisfy this.
            if (key.startsWith("entity:")
                    && data.get(Track.ATTACK, key) >= SLASH_ANYWHERE) return true;
        }
        return false;
    }

    // ─── Flight, gated by adaptation to flying kinds ───

    /** Flying kinds whose full attack adaptation grants flight. */
    private static final Set<String> FLYERS = Set.of(
            "minecraft:phantom", "minecraft:bat", "minecraft:bee", "minecraft:parrot",
            "minecraft:allay", "minecraft:vex", "minecraft:ghast", "minecraft:blaze",
            "minecraft:wither", "minecraft:ender_dragon");

    /** Whether the player is fully adapted to ANY flying kind. */
    public static boolean hasFlight(Player player) {
        AdaptationData data = AdaptationManager.data(player);
        for (String id : FLYERS) {
            if (data.get(Track.ATTACK, "entity:" + id) >= 1f) return true;
        }
        return false;
    }

    /** Grants or strips flight to match {@link #hasFlight}; creative and spectator are left alone. */
    public static void tickFlight(Player player) {
        if (player.m_7500_() || player.m_5833_()) return;

        boolean should = hasFlight(player);
        // The flags change, and the follow-up call runs, only when the wanted state differs from
        // the current one.
        if (player.m_150110_().f_35936_ == should) return;
        player.m_150110_().f_35936_ = should;
        // Losing flight also clears the current flying state, not just the permission.
        if (!should) player.m_150110_().f_35935_ = false; // grounded the moment it is lost
        player.m_6885_();
    }

    // ─── Summoned zombie servants ───

    /** Tag marking summoned servant zombies. */
    public static final String SERVANT_TAG = "telrora_servant";
    /** Minimum ticks between two summonings. */
    private static final int SUMMON_COOLDOWN = 100;
    private static final Map<UUID, Long> LAST_SUMMON = new ConcurrentHashMap<>();
    /** Ticks a servant lives before it is discarded. */
    private static final int SERVANT_LIFE = 600;
    /** Persistent-data stamp: game time after which a servant is discarded. */
    private static final String SERVANT_UNTIL = "telrora_servant_until";

    /** Discards servant zombies once their lifespan has run out. */
    public static void tickServants(LivingEntity entity) {
        if (!(entity instanceof Zombie)) return;
        if (!entity.m_19880_().contains(SERVANT_TAG)) return;
        long until = entity.getPersistentData().m_128454_(SERVANT_UNTIL);
        // A zombie with no stamp reads 0 and is never discarded here. Because the comparison is
        // strict, a servant survives the tick equal to until.
        if (until > 0L && entity.m_9236_().m_46467_() > until) {
            entity.m_146870_();
        }
    }

    private static void summonReinforcements(Player player, LivingEntity target, float progress) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        Long last = LAST_SUMMON.get(player.m_20148_());
        // This 100-tick cooldown is separate from the signature gate. It is stamped before
        // spawning, so a failed create still uses it up.
        if (last != null && now - last < SUMMON_COOLDOWN) return;
        LAST_SUMMON.put(player.m_20148_(), now);

        // Progress from 1 to below 3 summons 1 zombie, from 3 to below 6 summons 2, and 6 or more
        // summons 3.
        int count = progress >= 6.0f ? 3 : (progress >= 3.0f ? 2 : 1);
        for (int i = 0; i < count; i++) {
            Zombie servant = EntityType.f_20501_.m_20615_(level);
            if (servant == null) continue;

            // Each servant spawns at a random point on a circle of radius 1.8 around the player,
            // at the player's height.
            double angle = player.m_217043_().m_188500_() * Math.PI * 2;
            double x = player.m_20185_() + Math.cos(angle) * 1.8;
            double z = player.m_20189_() + Math.sin(angle) * 1.8;
            servant.m_7678_(x, player.m_20186_(), z, player.m_146908_(), 0);
            // For example, summoned at game time 1000, it is discarded after 1600.
            servant.getPersistentData().m_128356_(SERVANT_UNTIL, level.m_46467_() + SERVANT_LIFE);
            servant.m_20049_(SERVANT_TAG);
            // The target is set directly. onTargetChange cancels only player targets, so the
            // summoned target is kept.
            servant.m_6710_(target);
            level.m_7967_(servant);

            level.m_8767_(ParticleTypes.f_123746_,
                    x, player.m_20186_() + 0.6, z, 10, 0.3, 0.5, 0.3, 0.02);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12598_,
                SoundSource.PLAYERS, 0.8f, 1.35f);
    }

    @Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        private ForgeEvents() {
        }

        /** Servants never turn on players. */
        @SubscribeEvent
        public static void onTargetChange(LivingChangeTargetEvent event) {
            if (!(event.getEntity() instanceof Mob mob)) return;
            if (!mob.m_19880_().contains(SERVANT_TAG)) return;
            if (event.getNewTarget() instanceof Player) {
                // Cancels any switch to a player target, including the summoner.
                event.setCanceled(true);
            }
        }
    }

    // ─── Per-enemy signatures ───

    /** Poison, stronger at higher adaptation. */
    private static void venom(LivingEntity target, float progress) {
        // The amplifier is 0 below progress 3, 1 from 3, and 2 from 6.
        int amplifier = progress >= 6.0f ? 2 : (progress >= 3.0f ? 1 : 0);
        effect(target, MobEffects.f_19614_, 120, amplifier);
    }

    /**
     * A blast around the target that damages nearby living entities; no block
     * damage, strength scales with the creeper adaptation.
     */
    private static void blast(Player player, LivingEntity target, float progress) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // Progress 1 gives power 1.5 (radius 2.9, damage 7). The 3.0 cap is reached near progress
        // 9.57, giving power 4.5 (radius 4.7, damage 13).
        float power = 1.5f + Math.min(3.0f, (progress - 1.0f) * 0.35f);
        double x = target.m_20185_();
        double y = target.m_20227_(0.5);
        double z = target.m_20189_();

        level.m_8767_(ParticleTypes.f_123813_,
                x, y, z, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123755_,
                x, y, z, 8 + (int) (power * 3), power * 0.25, 0.4, power * 0.25, 0.02);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.6f, 1.35f);

        DamageSource boom = ModDamageTypes.spell(player);
        double radius = 2.0 + power * 0.6;
        float amount = 4.0f + power * 2.0f;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(radius), ent -> ent != player && ent.m_6084_())) {
            // Other players are skipped unless the attacker's check on them passes.
            if (e instanceof Player p && !player.m_7099_(p)) continue;
            e.f_19802_ = 0;
            e.m_6469_(boom, amount);
        }
    }

    /** Applies a timed effect. */
    private static void effect(LivingEntity target, MobEffect effect, int duration, int amplifier) {
        target.m_7292_(new MobEffectInstance(effect, duration, amplifier));
    }

    private static void smallExplosion(Player player, LivingEntity target) {
        player.m_9236_().m_254849_(player, target.m_20185_(), target.m_20227_(0.5), target.m_20189_(),
                1.6f, Level.ExplosionInteraction.NONE); // no block damage
    }

    /** Flings the target away horizontally from the player. */
    private static void knockAway(Player player, LivingEntity target) {
        Vec3 push = target.m_20182_().m_82546_(player.m_20182_());
        Vec3 flat = new Vec3(push.f_82479_, 0, push.f_82481_);
        // A target at the same x and z as the player has no direction to push along, so it is left
        // in place rather than normalizing a zero vector.
        if (flat.m_82556_() < 1.0E-4) return;
        flat = flat.m_82541_().m_82490_(KNOCKBACK);
        // Horizontal speed is always 2.2 and the upward lift is always 0.45, whatever the
        // distance.
        target.m_5997_(flat.f_82479_, 0.45, flat.f_82481_);
        target.f_19864_ = true;
    }

    /** Disables the target's shield if it is a blocking player. */
    private static void breakShield(LivingEntity target) {
        if (target instanceof Player blocker && blocker.m_21254_()) {
            blocker.m_36384_(true);
        }
    }

    /** Damages everything around the target; vexes take lethal damage. */
    private static void evokerBurst(Player player, LivingEntity target) {
        DamageSource source = ModDamageTypes.spell(player);
        double radius = 6.0;
        if (player.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
                    24, 2.5, 1.0, 2.5, 0.02);
        }
        for (LivingEntity victim : player.m_9236_().m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(radius), e -> e != player && e.m_6084_())) {
            if (victim instanceof Player other && !player.m_7099_(other)) continue;
            // Vexes take 200 damage and everything else takes 3.
            float amount = victim instanceof Vex ? 200.0f : 3.0f;
            victim.f_19802_ = 0;
            victim.m_6469_(source, amount);
        }
    }

    /** Applies one random debuff from a fixed pool. */
    private static void randomDebuff(LivingEntity target) {
        MobEffect[] pool = {
                MobEffects.f_19614_, MobEffects.f_19597_, MobEffects.f_19613_,
                MobEffects.f_19599_, MobEffects.f_19610_,
                MobEffects.f_19612_, MobEffects.f_19604_, MobEffects.f_19590_,
        };
        // Picks one of the 8 effects at random, for 200 ticks at amplifier 0.
        effect(target, pool[RANDOM.nextInt(pool.length)], 200, 0);
    }

    // ─── Helpers ───

    private static String idOf(Entity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // An unregistered type maps to "", which matches no signature case and no piglin brute
        // check.
        return id == null ? "" : id.toString();
    }

    @SuppressWarnings("unused")
    private static boolean isUndead(LivingEntity entity) {
        return entity.m_6336_() == MobType.f_21641_;
    }
}
