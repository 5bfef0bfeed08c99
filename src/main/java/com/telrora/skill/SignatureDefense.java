/*
 * Grants passive and reactive bonuses for each entity key on the player's DEFENSE adaptation track
 * whose value reaches 1.0. tick takes the player's AdaptationData, scans the track and reapplies
 * upkeep effects such as food, attribute and cooldown changes, adding or removing one armor
 * modifier so it follows the piglin brute key. The Forge handlers cover knockback, shield blocks,
 * totems and a right-click-on-block teleport, while onCounterHurt is a public hook that warps
 * behind an attacker and strikes back. Event checks go through hasComplete, which also requires
 * WheelHandler.hasWheel and the server side; tick itself checks neither.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.handler.WheelHandler;
import com.telrora.registry.ModDamageTypes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SignatureDefense {

    /**
     * Fixed id for the armor modifier; setBruteArmor looks it up by this id, so the modifier is
     * added at most once and can be removed again when the piglin brute key stops qualifying.
     */
    public static final UUID BRUTE_ARMOR = UUID.fromString("2f47c1a9-6b0e-4d38-9d21-5c8e7a304f61");

    /**
     * Cooldown in ticks set on one item after a successful teleport; while it is running,
     * onTeleport returns early.
     */
    private static final int TELEPORT_COOLDOWN = 20;
    /**
     * Farthest distance along the look vector that onTeleport tries; stepping down by 0.5 to 1.0
     * gives 15 candidates (8.0, 7.5 … 1.0).
     */
    private static final double TELEPORT_RANGE = 8.0D;

    private SignatureDefense() {
    }

    /* ---------- 常驻 tick 功效 ---------- */

    private static final int COUNTER_COOLDOWN = 40; // 2 秒
    /**
     * Starting distance behind the attacker in behindOf; stepping down by 0.4 gives four
     * candidates, roughly 1.6, 1.2, 0.8 and 0.4, because rounding keeps the last one just above
     * 0.4.
     */
    private static final double COUNTER_BACK = 1.6;
    /**
     * Damage is the player's attribute value times this, so 1.0 passes it through unchanged, e.g.
     * 7.0 stays 7.0.
     */
    private static final float COUNTER_RATIO = 1F;

    /**
     * Only keys with the "entity:" prefix and a value of at least 1.0 act; the prefix is cut off
     * before matching the id. The brute flag is gathered over the whole loop and applied once at
     * the end, so the armor modifier goes away on the first call after that key stops qualifying.
     * Effects are reapplied on every call rather than switched on once.
     */
    public static void tick(Player player, AdaptationData data) {
        boolean piglinBrute = false;
        for (String key : data.keys(Track.DEFENSE)) {
            if (!key.startsWith("entity:")
                    || data.get(Track.DEFENSE, key) < 1.0F) {
                continue;
            }
            switch (key.substring("entity:".length())) {
                case "minecraft:husk" -> lockFood(player);
                case "minecraft:wither_skeleton", "minecraft:wither" -> keepMaxHealth(player);
                case "minecraft:blaze" -> clearFire(player);
                case "minecraft:piglin_brute" -> piglinBrute = true;
                case "minecraft:vindicator" -> keepShield(player);
                default -> {
                }
            }
        }
        setBruteArmor(player, piglinBrute);
    }

    private static void lockFood(Player player) {
        // Both FoodData values are overwritten with 20 on every call, so anything spent between
        // calls is put back rather than prevented.
        FoodData food = player.m_36324_();
        food.m_38705_(20);
        food.m_38717_(20.0F);
    }

    private static void keepMaxHealth(Player player) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);
        if (attribute == null) {
            return;
        }
        // The modifiers are copied to a list first, because removing from the attribute while
        // streaming its live collection could fail mid-iteration. Each modifier with a negative
        // amount is removed by its id; zero or positive ones stay.
        for (AttributeModifier modifier : attribute.m_22122_().stream().toList()) {
            if (modifier.m_22218_() < 0.0D) {
                attribute.m_22120_(modifier.m_22209_());
            }
        }
    }

    private static void clearFire(Player player) {
        player.m_7311_(0);
        player.m_20095_();
    }

    /**
     * Keeps the attribute in one of two states: no BRUTE_ARMOR modifier when inactive, exactly one
     * when active. The lookup makes repeated per-tick calls do nothing once the state already
     * matches.
     */
    private static void setBruteArmor(Player player, boolean active) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22284_);
        if (attribute == null) {
            return;
        }
        AttributeModifier existing = attribute.m_22111_(BRUTE_ARMOR);
        if (!active) {
            if (existing != null) {
                attribute.m_22120_(BRUTE_ARMOR);
            }
            return;
        }
        if (existing != null) {
            return;
        }
        // MULTIPLY_TOTAL with 1.0 multiplies the final value by 1 + 1.0 after all other modifiers,
        // doubling it: 10 becomes 20.
        attribute.m_22118_(new AttributeModifier(BRUTE_ARMOR, "telrora_brute_armor",
                1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void keepShield(Player player) {
        // Runs on every tick while the vindicator key qualifies, so this cooldown call on the one
        // item repeats continuously instead of once.
        player.m_36335_().m_41527_(Items.f_42740_);
    }

    /* ---------- 事件类功效 ---------- */

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        // Only the server-side event is changed, and only for players that pass
        // WheelHandler.hasWheel.
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) {
            return;
        }
        if (!WheelHandler.hasWheel(player)) {
            return;
        }
        AdaptationData data = AdaptationManager.data(player);
        // Any one of the three keys is enough. The first match zeroes the strength and both
        // direction ratios and stops, so later keys are not checked.
        for (String key : new String[]{"entity:minecraft:hoglin", "entity:minecraft:ravager",
                "entity:minecraft:ghast"}) {
            if (data.get(Track.DEFENSE, key) >= 1.0F) {
                event.setStrength(0.0F);
                event.setRatioX(0.0D);
                event.setRatioZ(0.0D);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // hasComplete returns false on the client, so this handler acts only on the server-side
        // event, even without its own side check.
        if (!hasComplete(player, "minecraft:vindicator")) {
            return;
        }
        event.setShieldTakesDamage(false);
    }

    @SubscribeEvent
    public static void onUseTotem(LivingUseTotemEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }
        // The credit goes to whatever entity m_21188_ returns for the dying entity. When that
        // entity is a player with the evoker key complete, cancelling the event keeps the totem
        // from saving it.
        if (entity.m_21188_() instanceof Player killer && hasComplete(killer, "minecraft:evoker")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTeleport(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_ || !player.m_6144_()) {
            return;
        }
        if (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_()) {
            return;
        }
        if (!hasComplete(player, "minecraft:enderman")) {
            return;
        }
        // This item's cooldown doubles as the teleport cooldown. It is set only after a successful
        // teleport, so a search that finds no spot leaves no cooldown.
        if (player.m_36335_().m_41519_(Items.f_42584_)) {
            return;
        }

        Vec3 look = player.m_20154_();
        // Searches from the farthest point inward and takes the first spot where the player's
        // bounding box, shifted by target minus current position, has no collision. On an open
        // path the player lands 8.0 ahead; if all 15 spots are blocked, the method returns with no
        // effect.
        for (double distance = TELEPORT_RANGE; distance >= 1.0D; distance -= 0.5D) {
            Vec3 target = player.m_20182_().m_82549_(look.m_82490_(distance));
            if (!player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(target.m_82546_(player.m_20182_())))) {
                continue;
            }
            // Only a ServerPlayer is moved; the steps after this block still run for any player.
            if (player instanceof ServerPlayer server) {
                server.m_8999_(server.m_284548_(), target.f_82479_, target.f_82480_, target.f_82481_,
                        player.m_146908_(), player.m_146909_());
            }
            player.m_183634_();
            player.m_20256_(Vec3.f_82478_);
            player.m_36335_().m_41524_(Items.f_42584_, TELEPORT_COOLDOWN);
            if (player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123760_, target.f_82479_, target.f_82480_ + 0.5D, target.f_82481_, 24,
                        0.3D, 0.5D, 0.3D, 0.2D);
            }
            player.m_9236_().m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_11852_,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }
    }

    /**
     * Game time of each player's last counter, keyed by UUID; it is compared with COUNTER_COOLDOWN
     * and overwritten on every counter.
     */
    private static final Map<UUID, Long> LAST_COUNTER = new ConcurrentHashMap<>();

    /**
     * Does not change the incoming damage; it only answers it. The checks run in order: side,
     * adaptation, source type, then whether the attacker is valid.
     */
    public static void onCounterHurt(Player player, LivingHurtEvent event) {
        if (player.m_9236_().f_46443_) {
            return;
        }
        if (!complete(player, "minecraft:enderman")) {
            return;
        }
        DamageSource source = event.getSource();
        // Owned damage sources are skipped. The counter strike below is built by
        // ModDamageTypes.counter, so this check decides whether that strike can set off another
        // counter.
        if (ModDamageTypes.isOwned(source)) {
            return;
        }
        if (!(source.m_7639_() instanceof LivingEntity attacker)) {
            return;
        }
        // Self-inflicted hits and attackers that are removed or no longer alive are ignored; after
        // that, m_6779_ must accept the player.
        if (attacker == player || attacker.m_213877_() || !attacker.m_6084_()) {
            return;
        }
        if (!attacker.m_6779_(player)) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        Long last = LAST_COUNTER.get(player.m_20148_());
        // Example: a counter at game time 100 blocks another at 130 (30 < 40) and allows one at
        // 140. The time is stored before the teleport, so the cooldown starts however the later
        // steps go.
        if (last != null && now - last < COUNTER_COOLDOWN) {
            return;
        }
        LAST_COUNTER.put(player.m_20148_(), now);

        // Departure point kept for the first particle burst, since the player is moved below.
        Vec3 from = player.m_20182_();

        Vec3 dest = behindOf(player, attacker);
        // Aims from dest, raised by m_20192_, toward the attacker's m_20188_ height, using the
        // two-argument arctangent converted to degrees; yaw then subtracts 90. Example: an
        // attacker 1 along +z (dx 0, dz 1) gives 90 − 90 = yaw 0, and dy 1 over a horizontal 1
        // gives pitch −45, looking up.
        double dx = attacker.m_20185_() - dest.f_82479_, dz = attacker.m_20189_() - dest.f_82481_;
        double dy = attacker.m_20188_() - (dest.f_82480_ + player.m_20192_());
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90F;
        float pitch = (float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * (180F / Math.PI));
        // A ServerPlayer is moved together with the computed rotation; any other player gets the
        // position only. The rotation is then written to the entity again in both cases, through
        // three setters.
        if (player instanceof ServerPlayer sp) {
            sp.m_8999_(sp.m_284548_(), dest.f_82479_, dest.f_82480_, dest.f_82481_, yaw, pitch);
        } else {
            player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        }
        player.m_183634_();
        player.m_20256_(Vec3.f_82478_);
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.m_5616_(yaw);

        // Damage comes from the player's own attribute, not from the hit received.
        // SukunaCleave.settle zeroes f_19802_ for the same reason, so the attacker's recent-hit
        // immunity cannot swallow the strike. A value of 0 skips the hit, while the m_21011_ call
        // still runs.
        float damage = (float) player.m_21133_(Attributes.f_22281_) * COUNTER_RATIO;
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        if (damage > 0F) {
            attacker.f_19802_ = 0;
            attacker.m_6469_(ModDamageTypes.counter(player, attacker), damage);
        }

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123760_, from.f_82479_, from.f_82480_ + 1, from.f_82481_, 24,
                    0.4D, 0.5D, 0.4D, 0.25D);
            level.m_8767_(ParticleTypes.f_123760_, dest.f_82479_, dest.f_82480_ + 1, dest.f_82481_, 24,
                    0.4D, 0.5D, 0.4D, 0.25D);
        }
        player.m_9236_().m_6263_(null, dest.f_82479_, dest.f_82480_, dest.f_82481_, SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    // 在攻击者背后由远及近寻找无碰撞的落点，都不行则取最近的一点。
    private static Vec3 behindOf(Player player, LivingEntity attacker) {
        // The attacker's look vector is reversed and normalized, so d is a true distance behind
        // it.
        Vec3 back = attacker.m_20154_().m_82490_(-1.0D).m_82541_();
        // Each candidate is tested by shifting the player's bounding box to it, starting at
        // COUNTER_BACK.
        for (double d = COUNTER_BACK; d >= 0.4D; d -= 0.4D) {
            Vec3 candidate = attacker.m_20182_().m_82549_(back.m_82490_(d));
            if (player.m_9236_().m_45756_(player, player.m_20191_()
                    .m_82383_(candidate.m_82546_(player.m_20182_())))) {
                return candidate;
            }
        }
        // The fallback is not collision-checked; the 0.4 point is used even when it is blocked.
        return attacker.m_20182_().m_82549_(back.m_82490_(0.4D));
    }

    /**
     * Single gate for the event handlers: server side, then WheelHandler.hasWheel, then a DEFENSE
     * value of at least 1.0. For example, id "minecraft:enderman" reads key
     * "entity:minecraft:enderman".
     */
    private static boolean hasComplete(Player player, String entityId) {
        if (player.m_9236_().f_46443_) {
            return false;
        }
        if (!WheelHandler.hasWheel(player)) {
            return false;
        }
        return AdaptationManager.data(player).get(Track.DEFENSE, "entity:" + entityId)
                >= 1.0F;
    }

    /**
     * Public alias of hasComplete with the same rules; onCounterHurt goes through it.
     */
    public static boolean complete(Player player, String entityId) {
        return hasComplete(player, entityId);
    }
}
