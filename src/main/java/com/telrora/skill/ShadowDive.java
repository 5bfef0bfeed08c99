package com.telrora.skill;

import com.telrora.TelroraMod;
import com.telrora.adapt.LiquidWalk;
import com.telrora.adapt.TelroraOptions;
import com.telrora.handler.WheelHandler;
import com.telrora.network.TelroraNetwork;
import com.telrora.particle.ShadowSplashOptions;
import com.telrora.registry.ModBlocks;
import com.telrora.registry.ModParticles;
import com.telrora.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shadow dive: with the wheel equipped, a double-tap of sneak sinks the player
 * into the shadow. While diving the player is flat ({@link #FLAT_HEIGHT}
 * blocks tall), invulnerable, ignored by mobs, faster, slowly healed, and
 * absorbs nearby dropped items into the shadow storage. A charged launch
 * request throws the player back out.
 *
 * Double-tap sneak toggles the dive; double-tap again to surface.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShadowDive {
    /** Hitbox height while diving. */
    private static final float FLAT_HEIGHT = 0.1F;
    /** Eye height while diving (server + client eye offset). */
    private static final float EYE_HEIGHT = 0.2F;

    /** Server set of diving players. */
    private static final Set<UUID> DIVING = new HashSet<>();
    /** Server double-tap detection state. */
    private static final Map<UUID, Integer> LAST_TAP = new HashMap<>();
    /**
     * Sneak state seen on each player's previous tick. A press is a change from not sneaking to
     * sneaking against this value.
     */
    private static final Map<UUID, Boolean> LAST_SHIFT = new HashMap<>();
    /** Server: block (packed) we last shadow-burst at, so it fires once per block. */
    private static final Map<UUID, Long> LAST_BURST = new HashMap<>();

    /** Server: launch charge (0..MAX_LAUNCH_CHARGE) received, applied in the tick phase. */
    private static final Map<UUID, Float> PENDING_LAUNCH = new HashMap<>();
    /** Server: tickCount until which the player counts as launching, so the
     *  rise isn't pulled back down to the ground. */
    private static final Map<UUID, Integer> LAUNCH_UNTIL = new HashMap<>();
    /**
     * Length of the launch grace in ticks. A launch at tickCount 100 counts as launching while
     * tickCount is below 114.
     */
    private static final int LAUNCH_GRACE = 14;

    /**
     * Entities (by runtime id) known to be diving, mirrored on the client from
     * the shadow-state packets sent by {@link TelroraNetwork}.
     */
    private static final Set<Integer> CLIENT_DIVING = new HashSet<>();

    private ShadowDive() {}

    /**
     * Dive state for any player: the mirrored id set on the client, the
     * server set otherwise.
     */
    public static boolean diving(Player player) {
        // The client has no server set, so it checks entity ids mirrored from packets. These ids
        // are not the UUIDs used on the server.
        if (player.m_9236_().m_5776_()) {
            return CLIENT_DIVING.contains(player.m_19879_());
        }
        return DIVING.contains(player.m_20148_());
    }

    /** Server-only dive state for any living entity. */
    private static boolean divingServer(LivingEntity entity) {
        // Only players can dive, so any other entity is never diving.
        return entity instanceof Player player && DIVING.contains(player.m_20148_());
    }

    /**
     * Reads only the server set, never CLIENT_DIVING.
     */
    public static boolean anyDiving() {
        return !DIVING.isEmpty();
    }

    // ---- enable ------------------------------------------------------------

    private static boolean allowed(Player player) {
        // Both the wheel and the per-player option are required. complain() picks its message from
        // whichever one is missing.
        return WheelHandler.hasWheel(player)
            && TelroraOptions.shadowDive(player);
    }

    /** Flattened dimensions used while diving: same width, {@link #FLAT_HEIGHT} tall. */
    public static EntityDimensions flatDims(EntityDimensions original) {
        // Keeps the original width, so only the height shrinks. Eye height is set separately in
        // onEyeHeight.
        return EntityDimensions.m_20395_(original.f_20377_, FLAT_HEIGHT);
    }

    // ---- server tick: double-tap detection + maintenance --------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in two phases. Handling only END runs the dive logic once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        // Dive state is kept on the server. Clients only learn it from broadcast packets.
        if (player.m_9236_().f_46443_) {
            return;
        }

        // Runs for every player, diving or not, so a double-tap can start a dive.
        detectDoubleTap(player);
        if (player instanceof ServerPlayer serverPlayer) {
            // Storage ticking is not tied to diving, so it runs before the diving check.
            ShadowStorage.tickOpen(serverPlayer);
        }

        if (!DIVING.contains(player.m_20148_())) {
            return;
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            maintain(level, player);
        }
    }

    /**
     * Sneak is state-based, so double-tap = two rising edges in the tick
     * stream, at most {@link #DOUBLE_TAP_TICKS} apart.
     */
    private static final int DOUBLE_TAP_TICKS = 7;

    /**
     * Counts presses only. Presses at ticks 100 and 107 toggle the dive. Presses at 100 and 108 do
     * not, and 108 becomes the new first press.
     */
    private static void detectDoubleTap(Player player) {
        UUID id = player.m_20148_();
        boolean down = player.m_6144_();
        // Null on a player's first tick. A press on that tick counts, and a release does not.
        Boolean wasDown = LAST_SHIFT.put(id, down);
        if (wasDown != null && wasDown == down) {
            return; // no edge this tick
        }
        if (!down) {
            return; // releases don't count
        }

        int now = player.f_19797_;
        Integer lastEdge = LAST_TAP.put(id, now);
        if (lastEdge != null && now - lastEdge <= DOUBLE_TAP_TICKS) {
            // Clearing the first press stops a third quick press from pairing with the second and
            // toggling back.
            LAST_TAP.remove(id);
            // Checked only once a double-tap completes, and only for diving: surfacing is never
            // refused, so a diver who lost the wheel or turned the option off can still come out.
            if (!DIVING.contains(id) && !allowed(player)) {
                complain(player);
                return;
            }
            if (DIVING.contains(id)) {
                rise(player, "chat.telrora.shadow.rise");
            } else {
                dive(player);
            }
        }
    }

    // ---- dive / rise ---------------------------------------------------------

    private static void dive(Player player) {
        // A dive can only start on the ground.
        if (!player.m_20096_()) {
            player.m_5661_(
                Component.m_237115_("chat.telrora.shadow.need_ground").m_130940_(ChatFormatting.GRAY),
                true);
            return;
        }
        UUID id = player.m_20148_();
        // The id must be in DIVING before the dimension refresh below, so the refresh picks up the
        // flat size.
        DIVING.add(id);
        player.m_6210_(); // pick up the flat dimensions immediately
        releaseTargets(player);     // mobs lose you, and never re-acquire
        splash(player, false);
        playSound(player, ModSounds.SHADOW_DIVE.get(), 1.0F);
        // Clients update CLIENT_DIVING from this, which drives their eye height.
        TelroraNetwork.broadcastShadowState(player.m_19879_(), true);
        // With no stored block, this dive's first burst is also the only one whose failure gets
        // logged.
        LAST_BURST.remove(id); // first burst fires on the next tick
        player.m_5661_(
            Component.m_237115_("chat.telrora.shadow.dive").m_130940_(ChatFormatting.DARK_PURPLE),
            true);
    }

    /**
     * Ends the dive: restores the dimensions, removes the dive buffs and
     * launch state, and shows the given message.
     */
    private static void rise(Player player, String messageKey) {
        UUID id = player.m_20148_();
        // Returns early when not diving, so a second call does nothing and sends no state.
        if (!DIVING.remove(id)) {
            return;
        }
        // The id has already left DIVING, so this refresh restores the normal size.
        player.m_6210_();
        clearBuffs(player);
        LAST_BURST.remove(id);
        PENDING_LAUNCH.remove(id);
        // applyLaunch sets this again right after calling rise().
        LAUNCH_UNTIL.remove(id);
        splash(player, true);
        playSound(player, ModSounds.SHADOW_RISE.get(), 1.0F);
        TelroraNetwork.broadcastShadowState(player.m_19879_(), false);
        player.m_5661_(Component.m_237115_(messageKey).m_130940_(ChatFormatting.GRAY), true);
    }

    /**
     * Explains a rejected double-tap: either the wheel is missing or the
     * ability is disabled in the options.
     */
    private static void complain(Player player) {
        // A missing wheel takes priority. If both checks fail, the wheel message is shown.
        String key = WheelHandler.hasWheel(player)
            ? "chat.telrora.ability.disabled" : "chat.telrora.shadow.need_wheel";
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY), true);
    }

    private static void playSound(Player player, SoundEvent sound, float pitch) {
        // A null first argument plays the sound to every nearby player, including this one.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            sound, SoundSource.PLAYERS, 0.7F, pitch);
    }

    /** Ink splash particles at the player's feet when diving in or rising out. */
    private static void splash(Player player, boolean rising) {
        if (player.m_9236_() instanceof ServerLevel level) {
            double x = player.m_20185_();
            double y = player.m_20186_();
            double z = player.m_20189_();
            // The ring goes just under the feet block. At y 64.3 it spawns at 63.9.
            level.m_8767_(new ShadowSplashOptions(0.5F, 1.25F, rising),
                x, Math.floor(y) - 0.1, z, 1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(ModParticles.SHADOW_DROPLET.get(),
                x, y + 0.15, z, 32, 0.6, 0.12, 0.6, 0.5);
            level.m_8767_(ModParticles.SHADOW_SPLAT.get(),
                x, y + 0.03, z, 18, 0.8, 0.0, 0.8, 0.05);
            level.m_8767_(ModParticles.SHADOW_FALLING_INK.get(),
                x, y + 1.2, z, 14, 0.6, 0.45, 0.6, 0.12);
        }
    }

    // ---- server maintenance ---------------------------------------------------

    private static void maintain(ServerLevel level, Player player) {
        UUID id = player.m_20148_();
        // With no entry, the default of 0 makes this false.
        boolean launching = player.f_19797_ < LAUNCH_UNTIL.getOrDefault(id, 0);

        // Off the ground with footing close below: pull the player down onto it.
        if (!launching && !player.m_20096_()) {
            // Only pulls down when solid footing is within GROUND_SEARCH blocks and no fluid comes
            // first. Over a deeper drop or water the player falls normally.
            BlockPos ground = findGround(level, player);
            if (ground != null) {
                Vec3 v = player.m_20184_();
                // Sinks at least 0.8 per tick, and a faster fall is kept as it is.
                player.m_20334_(v.f_82479_, Math.min(v.f_82480_, -0.8), v.f_82481_);
                player.f_19789_ = 0.0F;
            }
        }
        // Blinking is exempt from the upward clamp below.
        boolean blinking = player instanceof ServerPlayer sp && BlinkLock.isBlinking(sp);
        // No upward motion while diving, except when launching, flying,
        // blinking or rising to a liquid surface.
        if (!launching
                && !player.m_150110_().f_35935_
                && !blinking
                && !LiquidWalk.risingToSurface(player)) {
            Vec3 v = player.m_20184_();
            // Upward speeds up to 0.02 are left alone. Anything above is zeroed, while horizontal
            // motion is kept.
            if (v.f_82480_ > 0.02) {
                player.m_20334_(v.f_82479_, 0.0, v.f_82481_);
            }
        }
        player.f_19789_ = 0.0F;

        // Uses the same block position as the burst check below.
        boolean onInk = level.m_8055_(player.m_20183_()).m_60713_(ModBlocks.SHADOW_INK.get());

        // Standing on ground that isn't ink: trail of splats and falling ink.
        if (!onInk && player.m_20096_()) {
            // Chances of 60% and 35% per tick keep the trail sparse.
            if (level.f_46441_.m_188501_() < 0.6F) {
                level.m_8767_(ModParticles.SHADOW_SPLAT.get(),
                    player.m_20185_(), player.m_20186_() + 0.02, player.m_20189_(), 1, 0.35, 0.0, 0.35, 0.040);
            }
            if (level.f_46441_.m_188501_() < 0.35F) {
                level.m_8767_(ModParticles.SHADOW_FALLING_INK.get(),
                    player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 1, 0.35, 0.10, 0.35, 0.0);
            }
        }

        // Fire the ink burst once per new block stood on.
        BlockPos now = player.m_20183_();
        Long last = LAST_BURST.get(id);
        // Long against long unboxes, so this compares values. Comparing two boxed Longs with !=
        // would compare references instead.
        if (last == null || last != now.m_121878_()) {
            LAST_BURST.put(id, now.m_121878_());
            InkBurst.Report report = InkBurst.burst(level, player);
            if (!report.ok() && last == null) { // log only for the first burst of a dive
                TelroraMod.LOGGER.info("[telrora] shadow ink burst by {}: {} at {}",
                    player.m_7755_().getString(), report, now);
            }
        }

        // Called every tick. The modifier helpers skip ids already present, so repeated calls
        // change nothing.
        applyBuffs(player);
        if (player instanceof ServerPlayer serverPlayer) {
            absorbItems(level, serverPlayer);
        }
        // remove() consumes the request, so each launch applies once. It runs last because rise()
        // inside it ends the dive that the steps above rely on.
        Float charge = PENDING_LAUNCH.remove(id);
        if (charge != null) {
            applyLaunch(level, player, charge);
        }
    }

    /**
     * Heals on ticks that are multiples of 30. At 20 ticks per second that is 1 health every 1.5
     * seconds.
     */
    private static final int HEAL_INTERVAL = 30;
    private static final float HEAL_AMOUNT = 1.0F;

    /**
     * Dive buffs: invulnerability, no fire, a slow heal every
     * {@link #HEAL_INTERVAL} ticks, extra speed and step height.
     */
    private static void applyBuffs(Player player) {
        // Written only when the flag would change.
        if (!player.m_20147_()) {
            player.m_20331_(true);
        }
        if (player.m_6060_()) {
            player.m_20095_();
        }
        // Skipped at full health.
        if (player.f_19797_ % HEAL_INTERVAL == 0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(HEAL_AMOUNT);
        }
        // MULTIPLY_TOTAL scales the final value by 1 + 0.60. A speed of 0.1 becomes 0.16.
        addDiveModifier(player, Attributes.f_22279_, SPEED_MODIFIER, "telrora_dive_speed",
            DIVE_SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL);
        addDiveModifier(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP_MODIFIER, "telrora_dive_step",
            DIVE_STEP_BONUS, AttributeModifier.Operation.ADDITION);
    }

    private static void clearBuffs(Player player) {
        // Creative and spectator players keep their invulnerability.
        if (!player.m_7500_() && !player.m_5833_()) {
            player.m_20331_(false);
        }
        // Removing an id that is absent is expected here. Logout and clone call this for players
        // who never dove.
        removeDiveModifier(player, Attributes.f_22279_, SPEED_MODIFIER);
        removeDiveModifier(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP_MODIFIER);
    }

    // ---- dive consequences: no damage, no targets -------------------

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Dive state exists only on the server, so client-side events are ignored.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof Player player && DIVING.contains(player.m_20148_())) {
            // Cancels all damage while diving, on top of the invulnerability set in applyBuffs.
            event.setCanceled(true);
        }
    }

    // ---- dive attribute modifiers ----------------

    private static final UUID SPEED_MODIFIER = UUID.fromString("6f1c2a30-9b4e-4d21-8c77-2ac5e1d40b91");
    /**
     * Fixed ids let the add and remove calls find the same modifier on every tick. A changed id
     * would leave a modifier already applied under the old one in place.
     */
    private static final UUID STEP_MODIFIER = UUID.fromString("b73e5d18-4a06-4f9c-9d2e-7f80c3ba51e6");
    /**
     * Speed bonus of +60% and step bonus of +0.45.
     */
    private static final double DIVE_SPEED_BONUS = 0.60;
    private static final double DIVE_STEP_BONUS = 0.45;

    private static void addDiveModifier(Player player, Attribute attribute,
                                        UUID id, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = player.m_21051_(attribute);
        // An id that is already present means the modifier is applied, so the per-tick call stops
        // here.
        if (instance == null || instance.m_22111_(id) != null) {
            return;
        }
        instance.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    private static void removeDiveModifier(Player player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        instance.m_22120_(id);
    }

    // ---- ground search ------------------------------------------------

    /** Max depth below the feet block searched for ground. */
    private static final int GROUND_SEARCH = 5;

    /**
     * First block with a collision shape within {@link #GROUND_SEARCH} blocks
     * below the player, or null when none is found, the search leaves the
     * build height, or it meets a fluid first.
     */
    private static BlockPos findGround(ServerLevel level, Player player) {
        BlockPos start = player.m_20183_();
        // Starts one block below the feet block. With feet at y 70, it checks 69 down to 65.
        for (int i = 1; i <= GROUND_SEARCH; i++) {
            BlockPos pos = start.m_6625_(i);
            if (level.m_151570_(pos)) {
                return null; // outside the build height
            }
            if (!level.m_6425_(pos).m_76178_()) {
                return null; // fluid below: no snapping
            }
            BlockState state = level.m_8055_(pos);
            // Blocks without a collision shape are passed over, and the search goes deeper.
            if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
                return pos;
            }
        }
        return null;
    }

    /** Mobs within 48 blocks that target the diving player drop the target. */
    private static void releaseTargets(Player player) {
        List<LivingEntity> nearby = player.m_9236_()
            .m_45976_(LivingEntity.class, player.m_20191_().m_82400_(48.0));
        for (LivingEntity mob : nearby) {
            // Only mobs whose current target is this player are cleared.
            if (mob instanceof Mob m && m.m_5448_() == player) {
                m.m_6710_(null);
            }
        }
    }

    /** A diving player is invisible to mobs: no target is ever assigned. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        // A null new target means a mob is dropping its target, which is let through.
        if (target == null || target.m_9236_().f_46443_) {
            return;
        }
        if (divingServer(target)) {
            // Together with releaseTargets at dive time, this keeps mobs off the player for the
            // whole dive.
            event.setNewTarget(null);
        }
    }

    // ---- launch ------------------------------------------------------------

    /** Launch speed per unit of charge. */
    private static final double LAUNCH_PER_CHARGE = 0.85;
    /** Extra vertical speed added to every launch. */
    private static final double LAUNCH_LIFT = 0.22;
    /** Minimum vertical speed of a launch. */
    private static final double MIN_LIFT = 0.42;

    /**
     * onLaunchRequest clamps charges into 0..2.
     */
    public static final float MAX_LAUNCH_CHARGE = 2.0F;

    /**
     * Queue a launch. The charge is applied in the next dive tick; requests
     * from players who aren't diving are dropped.
     */
    public static void onLaunchRequest(ServerPlayer player, float charge) {
        // A request from a player who is not diving also drops any launch still queued.
        if (!DIVING.contains(player.m_20148_())) {
            PENDING_LAUNCH.remove(player.m_20148_());
            TelroraMod.LOGGER.info("[telrora] launch request from {} DROPPED (not diving), charge={}",
                player.m_7755_().getString(), charge);
            return;
        }
        // NaN and infinities are ignored. Math.min and max would pass NaN through.
        if (!Float.isFinite(charge)) {
            return;
        }
        // A newer request replaces one not yet applied. A charge of 3.5 stores 2.0, and -1 stores
        // 0.0, which applyLaunch ignores.
        PENDING_LAUNCH.put(player.m_20148_(), Math.max(0.0F, Math.min(MAX_LAUNCH_CHARGE, charge)));
    }

    private static void applyLaunch(ServerLevel level, Player player, float charge) {
        if (charge <= 0.0F) {
            return; // no charge: no launch
        }
        // Runs before LAUNCH_UNTIL is set below, because rise() clears it.
        rise(player, "chat.telrora.shadow.launch"); // launching is surfacing, but with force
        Vec3 look = player.m_20154_();
        double strength = LAUNCH_PER_CHARGE * charge;
        // At charge 2 looking level, strength is 1.7 and vy = max(0.42, 0.22) = 0.42. Looking
        // straight up, vy = 1.7 + 0.22 = 1.92.
        double vy = Math.max(MIN_LIFT, look.f_82480_ * strength + LAUNCH_LIFT);
        player.m_20334_(look.f_82479_ * strength, vy, look.f_82481_ * strength);
        player.f_19789_ = 0.0F;
        player.f_19864_ = true;
        LAUNCH_UNTIL.put(player.m_20148_(), player.f_19797_ + LAUNCH_GRACE);
        TelroraMod.LOGGER.info("[telrora] launch applied by {}: charge={} v=({}, {}, {})",
            player.m_7755_().getString(), charge,
            String.format("%.2f", look.f_82479_ * strength),
            String.format("%.2f", vy),
            String.format("%.2f", look.f_82481_ * strength));
        level.m_8767_(ModParticles.SHADOW_SPLAT.get(),
            player.m_20185_(), player.m_20186_() + 0.03, player.m_20189_(), 12, 0.5, 0.0, 0.5, 0.080);
        level.m_8767_(ModParticles.SHADOW_DROPLET.get(),
            player.m_20185_(), player.m_20186_() + 0.15, player.m_20189_(), 16, 0.4, 0.10, 0.4, 0.450);
    }

    // ---- item absorption: shadows eat 掉落物 ------------------------------------

    private static final double ITEM_RADIUS = 2.2;

    /**
     * Every other tick, stores dropped items within {@link #ITEM_RADIUS} in
     * the shadow storage; emptied item entities are removed, partly stored
     * ones keep the rest.
     */
    private static void absorbItems(ServerLevel level, ServerPlayer player) {
        // Odd ticks are skipped, which halves the scans.
        if ((player.f_19797_ & 1) != 0) {
            return;
        }
        List<ItemEntity> items = level.m_45976_(ItemEntity.class,
            player.m_20191_().m_82400_(ITEM_RADIUS));
        for (ItemEntity item : items) {
            ItemStack stack = item.m_32055_();
            if (stack.m_41619_()) {
                continue;
            }
            // The stack is read again afterwards, so this relies on store() shrinking it by the
            // amount taken.
            int moved = ShadowStorage.store(player, stack);
            if (moved <= 0) {
                continue;
            }
            if (stack.m_41619_()) {
                item.m_146870_();
            } else {
                // Writes the reduced stack back to the item entity.
                item.m_32045_(stack);
            }
            level.m_8767_(ModParticles.SHADOW_SPLAT.get(),
                item.m_20185_(), item.m_20186_() + 0.03, item.m_20189_(), 6, 0.25, 0.0, 0.25, 0.05);
            level.m_6263_(null, item.m_20185_(), item.m_20186_(), item.m_20189_(),
                SoundEvents.f_12019_, SoundSource.PLAYERS, 0.35F, 0.7F);
        }
    }

    @SubscribeEvent
    public static void onEyeHeight(EntityEvent.EyeHeight event) {
        // On clients diving() reads the mirror, so eye height follows the shadow-state packets.
        if (event.getEntity() instanceof Player player && diving(player)) {
            event.setNewEyeHeight(EYE_HEIGHT);
        }
    }

    // ---- cleanup ---------------------------------------------------------------

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Buffs are cleared before forgetting, so a player leaving mid-dive does not keep them.
        clearBuffs(event.getEntity());
        forget(event.getEntity().m_20148_());
        // Other clients drop this entity id from their mirror.
        TelroraNetwork.broadcastShadowState(event.getEntity().m_19879_(), false);
    }

    /** Death / respawn / dimension travel replace the player instance. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Both instances are cleared. The dive ends with no rise message or splash.
        clearBuffs(event.getEntity());
        clearBuffs(event.getOriginal());
        forget(event.getOriginal().m_20148_());
        TelroraNetwork.broadcastShadowState(event.getOriginal().m_19879_(), false);
        // The two instances may have different entity ids, so both are reset on clients.
        TelroraNetwork.broadcastShadowState(event.getEntity().m_19879_(), false);
    }

    /** Tells a joining player which players are currently diving. */
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer newcomer)) return;
        // Ids whose player is not found in the list are skipped.
        for (UUID id : Set.copyOf(DIVING)) {
            ServerPlayer other = newcomer.f_8924_.m_6846_().m_11259_(id);
            if (other != null) {
                TelroraNetwork.sendShadowState(newcomer, other.m_19879_(), true);
            }
        }
    }

    /**
     * LAST_SHIFT is cleared only here. LAST_TAP is cleared only here and on a completed
     * double-tap.
     */
    private static void forget(UUID id) {
        DIVING.remove(id);
        LAST_TAP.remove(id);
        LAST_SHIFT.remove(id);
        LAST_BURST.remove(id);
        PENDING_LAUNCH.remove(id);
        LAUNCH_UNTIL.remove(id);
    }

    // ---- client mirror of the diving states ---------------

    public static void onClientState(int entityId, boolean value) {
        // Called with entity ids carried by the shadow-state packets.
        if (value) CLIENT_DIVING.add(entityId);
        else CLIENT_DIVING.remove(entityId);
    }

    /**
     * Drops every mirrored id at once.
     */
    public static void forgetClient() {
        CLIENT_DIVING.clear();
    }
}
