/*
 * Tracks which players hold the wheel and keeps one owned WheelEntity within range of each of
 * them. A boolean TAG in the player's persistent data is the lasting record, and HOLDERS is an
 * in-memory mirror rebuilt on login and clone. LAST_SPAWN throttles unforced respawns, and PENDING
 * marks players whose next tick must force a check. grant, restore and reset change holder status
 * and drive BladeHandler and AdaptationManager alongside. The nested subscriber rechecks the wheel
 * on ticks, respawns and dimension changes, and adds the wheel item to one chest loot table.
 */
package com.telrora.handler;

import com.telrora.adapt.AdaptationManager;
import com.telrora.advancement.TelroraAdvancements;
import com.telrora.entity.WheelEntity;
import com.telrora.registry.ModItems;
import com.telrora.skill.TechniqueBurnout;
import com.telrora.skill.WheelSymbiosis;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class WheelHandler {
    private static final String TAG = "telrora_wheel";
    private static final int CHECK_INTERVAL = 10;
    /**
     * Minimum gap in world time between unforced spawns; forced spawns ignore it and never record
     * it.
     */
    private static final int RESPAWN_COOLDOWN = 20;
    /**
     * Range passed to m_82400_ on the box from m_20191_ for every owned-wheel search in this
     * class.
     */
    private static final double SEARCH_RANGE = 16.0;

    private static final Set<UUID> HOLDERS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> LAST_SPAWN = new ConcurrentHashMap<>();
    /**
     * Players flagged by a respawn or dimension change; their next tick forces ensureWheel and
     * then clears the flag.
     */
    private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();

    private WheelHandler() {}

    public static boolean hasWheel(final UUID id) {
        return HOLDERS.contains(id);
    }

    public static boolean hasWheel(final Entity entity) {
        // Null-safe: a null entity reads as having no wheel.
        return entity != null && HOLDERS.contains(entity.m_20148_());
    }

    public static void grant(final Player player) {
        // While burnout is active, the grant is refused with a message and no state changes.
        if (TechniqueBurnout.active(player)) {
            player.m_5661_(
                    Component.m_237115_("chat.telrora.burnout.blocked"), true);
            return;
        }
        // first is read before the flag is set, so spin, ceremony and advancement run only when
        // the flag was not already true, meaning a first grant or the first grant after reset.
        final boolean first = !player.getPersistentData().m_128471_(TAG);
        player.getPersistentData().m_128379_(TAG, true);
        HOLDERS.add(player.m_20148_());
        BladeHandler.ensureBlade(player);
        AdaptationManager.onWheelGranted(player);
        // The call is forced, so the cooldown cannot suppress the spawn; spin comes after because
        // it acts only on wheels the search finds.
        ensureWheel(player, true);
        if (first) {
            spin(player);
            WheelCeremony.play(player);
            TelroraAdvancements.onWheelGranted(player);
        }
    }

    /**
     * Takes the same steps as grant, minus the burnout check and ceremony, and also pushes the
     * HUD; unlike grant, it returns early when f_46443_ is set.
     */
    public static void restore(final Player player) {
        if (player.m_9236_().f_46443_) return;
        player.getPersistentData().m_128379_(TAG, true);
        HOLDERS.add(player.m_20148_());
        BladeHandler.ensureBlade(player);
        AdaptationManager.onWheelGranted(player);
        ensureWheel(player, true);
        pushHud(player);
    }

    private static void pushHud(final Player player) {
        // Only ServerPlayer instances get a HUD sync; other players are skipped.
        if (player instanceof ServerPlayer sp) {
            AdaptationManager.syncHud(sp, AdaptationManager.data(player));
        }
    }

    public static void ensureWheel(final Player player) {
        ensureWheel(player, false);
    }

    public static void reset(final Player player) {
        if (player.m_9236_().f_46443_) return;
        player.getPersistentData().m_128379_(TAG, false);
        HOLDERS.remove(player.m_20148_());

        // Every owned wheel within SEARCH_RANGE is discarded; wheels farther away are not found
        // and stay.
        final List<WheelEntity> wheels = player.m_9236_().m_6443_(
                WheelEntity.class, player.m_20191_().m_82400_(SEARCH_RANGE),
                wheel -> wheel.isOwnedBy(player));
        for (final WheelEntity wheel : wheels) wheel.m_146870_();

        // Cooldown and pending entries are dropped along with holder status.
        LAST_SPAWN.remove(player.m_20148_());
        PENDING.remove(player.m_20148_());
        AdaptationManager.onWheelReset(player);
        BladeHandler.removeBlade(player);
        pushHud(player);
    }

    private static void ensureWheel(final Player player, final boolean force) {
        if (player.m_9236_().f_46443_) return;
        final List<WheelEntity> wheels = player.m_9236_().m_6443_(
                WheelEntity.class, player.m_20191_().m_82400_(SEARCH_RANGE),
                wheel -> wheel.isOwnedBy(player));
        if (!wheels.isEmpty()) {
            // Keep the wheel the player rides, otherwise the one with the lowest id
            WheelEntity keep = null;
            for (final WheelEntity wheel : wheels) {
                if (wheel.m_20202_() == player) { keep = wheel; break; }
                // With no ridden wheel, the lowest m_19879_ wins; for example, of wheels with ids
                // 42 and 17, wheel 17 is kept.
                if (keep == null || wheel.m_19879_() < keep.m_19879_()) keep = wheel;
            }
            // Extras are discarded and the survivor snaps to its owner; the cooldown entry is
            // cleared because a wheel exists.
            for (final WheelEntity wheel : wheels) if (wheel != keep) wheel.m_146870_();
            keep.snapToOwner(player);
            LAST_SPAWN.remove(player.m_20148_());
            return;
        }

        if (!force) {
            final long now = player.m_9236_().m_46467_();
            final Long last = LAST_SPAWN.get(player.m_20148_());
            // For example, with a last spawn at 100, time 115 gives 15 < 20, so no spawn; at 120
            // the spawn goes ahead and 120 is recorded.
            if (last != null && now - last < RESPAWN_COOLDOWN) return;
            LAST_SPAWN.put(player.m_20148_(), now);
        }
        // Forced calls skip the cooldown entirely and leave LAST_SPAWN unchanged.
        player.m_9236_().m_7967_(new WheelEntity(player));
    }

    public static void spin(final Player player) {
        if (player.m_9236_().f_46443_) return;
        final List<WheelEntity> wheels = player.m_9236_().m_6443_(
                WheelEntity.class, player.m_20191_().m_82400_(SEARCH_RANGE),
                wheel -> wheel.isOwnedBy(player));
        // Calls spin on every owned wheel in range; if none is found, nothing happens.
        for (final WheelEntity wheel : wheels) wheel.spin();
    }

    /**
     * Registered on the Forge event bus for modid telrora; all handlers are static.
     */
    @Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        private ForgeEvents() {}

        @SubscribeEvent
        public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
            final Player player = event.getEntity();
            // HOLDERS lives only in memory, so it is rebuilt here from the persistent flag,
            // followed by a forced wheel check.
            if (player.getPersistentData().m_128471_(TAG)) {
                HOLDERS.add(player.m_20148_());
                ensureWheel(player, true);
            }
        }

        @SubscribeEvent
        public static void onClone(final PlayerEvent.Clone event) {
            final Player from = event.getOriginal();
            // Copies the flag and UUID to the new player entity; spawning the wheel is left to the
            // respawn and tick handlers.
            if (!from.getPersistentData().m_128471_(TAG)) return;
            final Player to = event.getEntity();
            to.getPersistentData().m_128379_(TAG, true);
            HOLDERS.add(to.m_20148_());
        }

        @SubscribeEvent
        public static void onRespawn(final PlayerEvent.PlayerRespawnEvent event) {
            final Player player = event.getEntity();
            if (!hasWheel(player)) return;
            // Clears the cooldown and queues a forced check for the next tick.
            LAST_SPAWN.remove(player.m_20148_());
            PENDING.add(player.m_20148_());
        }

        @SubscribeEvent
        public static void onChangedDimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
            final Player player = event.getEntity();
            if (!hasWheel(player)) return;
            LAST_SPAWN.remove(player.m_20148_());
            PENDING.add(player.m_20148_());
        }

        @SubscribeEvent
        public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
            // Runs at the END phase only; symbiosis ticks for every player before the holder
            // check.
            if (event.phase != TickEvent.Phase.END) return;
            final Player player = event.player;
            if (player.m_9236_().f_46443_) return;
            WheelSymbiosis.tick(player);
            // Non-holders have any pending entry dropped.
            if (!hasWheel(player)) {
                PENDING.remove(player.m_20148_());
                return;
            }
            final boolean pending = PENDING.contains(player.m_20148_());
            // Without a pending flag, the check runs only when f_19797_ is a multiple of 10, such
            // as 30 but not 35. A pending player is checked at once, with force, and then
            // unflagged.
            if (!pending && player.f_19797_ % CHECK_INTERVAL != 0) return;
            ensureWheel(player, pending);
            PENDING.remove(player.m_20148_());
        }

        /**
         * A symbiont's hurts go to the host at full amount, so this runs before the handlers that
         * reduce or cancel a player's damage.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onSymbiontHurt(final LivingHurtEvent event) {
            if (event.getEntity().m_9236_().f_46443_) return;
            if (event.getEntity() instanceof Player player) WheelSymbiosis.redirect(player, event);
        }

        @SubscribeEvent
        public static void onHostDeath(final LivingDeathEvent event) {
            if (event.getEntity().m_9236_().f_46443_) return;
            // Called for every living-entity death when f_46443_ is not set; WheelSymbiosis
            // receives the entity whether or not it is a player.
            WheelSymbiosis.onHostDeath(event.getEntity());
        }

        @SubscribeEvent
        public static void onLootTableLoad(final LootTableLoadEvent event) {
            // Any other table name returns immediately.
            if (!event.getName().equals(new ResourceLocation("minecraft", "chests/end_city_treasure"))) return;
            // Adds a new pool with two entries: one wheel item with m_79707_(1) and an empty entry
            // with m_79707_(9). The table's existing pools stay as they are.
            final LootPool pool = LootPool.m_79043_()
                    .m_165133_(ConstantValue.m_165692_(1.0F))
                    .m_79076_(LootItem.m_79579_(ModItems.TELRORA_WHEEL.get())
                            .m_79707_(1)
                            .m_79078_(SetItemCountFunction.m_165412_(ConstantValue.m_165692_(1.0F))))
                    .m_79076_(EmptyLootItem.m_79533_().m_79707_(9))
                    .m_79082_();
            event.getTable().addPool(pool);
        }
    }
}
