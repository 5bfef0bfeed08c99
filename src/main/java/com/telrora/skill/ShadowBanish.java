package com.telrora.skill;

import com.telrora.adapt.TelroraOptions;
import com.telrora.entity.ShadowSoldier;
import com.telrora.registry.ModBlocks;
import com.telrora.registry.ModParticles;
import com.telrora.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sinks mobs standing on shadow ink into the ground while a nearby player with shadow
 * banish enabled is diving. Sunk mobs are held at the bottom of the basin, choked once a
 * second, and leave no drops or experience when they die.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShadowBanish {

    /** Basin depth. */
    private static final double DEPTH = 6.0;
    /** Ticks to reach the floor. */
    private static final int SINK_TICKS = 14;
    /**
     * 6 / 14 is about 0.43 blocks per tick.
     */
    private static final double SINK_PER_TICK = DEPTH / SINK_TICKS;
    /** One choke every this many ticks once landed ... */
    private static final int CHOKE_INTERVAL = 20;
    /** ... dealing this much damage. */
    private static final float CHOKE_DAMAGE = 1.0f;

    /** Mobs with a higher max health are never swallowed. */
    private static final float MAX_SWALLOW_HEALTH = 100.0f;

    /** How close a diving player must be for the shadow to swallow a mob. */
    private static final double OWNER_RANGE = 16.0;

    /**
     * Keyed by UUID and shared by every level. It is held in memory only and emptied when the
     * server stops.
     */
    private static final Map<UUID, Sink> SUNK = new HashMap<>();

    private ShadowBanish() {}

    /** Scripted descent state of one sunk mob. */
    private static final class Sink {
        final double x;
        final double z;
        /** Body Y where sinking began. */
        final double surfY;
        /** Body Y at the basin floor. */
        final double bottomY;
        /** Ticks descended so far — the fall is scripted, never read back from the body's position. */
        int ticks;
        boolean landed;

        Sink(double x, double z, double surfY) {
            this.x = x;
            this.z = z;
            this.surfY = surfY;
            this.bottomY = surfY - DEPTH;
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) return;
        if (!(living instanceof Mob mob)) return;
        if (mob instanceof ShadowSoldier) return;
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        tick(level, mob);
    }

    private static void tick(ServerLevel level, Mob mob) {
        UUID id = mob.m_20148_();
        Sink sink = SUNK.get(id);
        // Once sunk, a mob is held every tick whether or not anyone is still diving. It is
        // released only when it dies or leaves the level.
        if (sink != null) {
            hold(level, mob, sink);
            return;
        }
        if (!mob.m_6084_() || mob.m_213877_()) return;
        if (mob instanceof ShadowSoldier) return;
        if (mob.m_21233_() > MAX_SWALLOW_HEALTH) return; // exceeds the basin's capacity
        // A cheap global check before scanning this level's players.
        if (!ShadowDive.anyDiving()) return;
        if (!anyActiveShadow(level, mob)) return;
        if (!standsOnShadow(level, mob)) return;

        // X and Z are fixed at this moment, and every later tick snaps the mob back to them.
        Sink fresh = new Sink(mob.m_20185_(), mob.m_20189_(), mob.m_20186_());
        SUNK.put(id, fresh);
        begin(level, mob);
        // Held in the same tick, so the first descent step happens without a one-tick delay.
        hold(level, mob, fresh);
    }

    /** Effects at the moment a mob starts sinking. */
    private static void begin(ServerLevel level, Mob mob) {
        level.m_8767_(ModParticles.SHADOW_RIPPLE.get(),
                mob.m_20185_(), mob.m_20186_() + 0.06, mob.m_20189_(),
                6, 0.45, 0.0, 0.45, 0.0);
        level.m_8767_(ModParticles.SHADOW_SPLAT.get(),
                mob.m_20185_(), mob.m_20186_() + 0.03, mob.m_20189_(),
                10, 0.5, 0.0, 0.5, 0.05);
        level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                ModSounds.SHADOW_DIVE.get(), SoundSource.PLAYERS, 0.55f, 1.25f);
    }

    /** Advances the descent and pins the mob in place; forgets it once it is dead or removed. */
    private static void hold(ServerLevel level, Mob mob, Sink sink) {
        // A dead or removed mob gets its collision flag back and is forgotten here. This is the
        // only removal point apart from onLeaveLevel.
        if (!mob.m_6084_() || mob.m_213877_()) {
            mob.f_19794_ = false;
            SUNK.remove(mob.m_20148_());
            return;
        }
        double y;
        if (sink.landed) {
            y = sink.bottomY;
        } else {
            sink.ticks++;
            y = sink.surfY - sink.ticks * SINK_PER_TICK;
            // The tick count lands the mob on tick 14 even if float rounding leaves y just above
            // bottomY. At that point y = surfY - 6.
            if (y <= sink.bottomY || sink.ticks >= SINK_TICKS) {
                y = sink.bottomY;
                sink.landed = true;
                landedFx(level, sink);
            } else {
                sinkingFx(level, sink, sink.ticks);
            }
        }
        // The position is recomputed from the Sink every tick instead of trusting the body, so
        // pushes and knockback cannot move it.
        mob.m_6034_(sink.x, y, sink.z);
        // No collision, no motion, grounded and without fall distance while held.
        mob.f_19794_ = true;
        mob.m_20334_(0.0, 0.0, 0.0);
        mob.f_19864_ = true;
        mob.f_19789_ = 0.0f;

        if (sink.landed) bubbleFx(level, sink);

        // Chokes only after landing, only while m_6040_ is false, and on every 20th tick of the
        // mob's own tick count.
        if (sink.landed && !mob.m_6040_() && mob.f_19797_ % CHOKE_INTERVAL == 0) {
            mob.f_19802_ = 0; // re-arm iframes so the squeeze can't be eaten
            mob.m_6469_(level.m_269111_().m_269063_(), CHOKE_DAMAGE);
        }
    }

    /** Wake at the surface while the body sinks. */
    private static void sinkingFx(ServerLevel level, Sink sink, int ticks) {
        level.m_8767_(ModParticles.SHADOW_SPLAT.get(),
                sink.x, sink.surfY + 0.03, sink.z, 2, 0.35, 0.0, 0.35, 0.02);
        if (ticks % 4 == 0) {
            level.m_8767_(ModParticles.SHADOW_RIPPLE.get(),
                    sink.x, sink.surfY + 0.06, sink.z, 1, 0.35, 0.0, 0.35, 0.0);
        }
    }

    /** Burst at the surface when the body reaches the floor. */
    private static void landedFx(ServerLevel level, Sink sink) {
        level.m_8767_(ModParticles.SHADOW_SPLAT.get(),
                sink.x, sink.surfY + 0.04, sink.z, 16, 0.6, 0.0, 0.6, 0.05);
        level.m_8767_(ModParticles.SHADOW_RIPPLE.get(),
                sink.x, sink.surfY + 0.06, sink.z, 3, 0.5, 0.0, 0.5, 0.0);
        level.m_8767_(ModParticles.SHADOW_DROPLET.get(),
                sink.x, sink.surfY + 0.3, sink.z, 14, 0.45, 0.1, 0.45, 0.35);
        level.m_6263_(null, sink.x, sink.surfY, sink.z,
                ModSounds.SHADOW_BURST.get(), SoundSource.PLAYERS, 0.6f, 0.85f);
    }

    /** Occasional droplets and ripples at the surface while the body is held below. */
    private static void bubbleFx(ServerLevel level, Sink sink) {
        // On average, about one droplet every 5 ticks and one ripple every 10.
        if (level.f_46441_.m_188501_() < 0.2f) {
            level.m_8767_(ModParticles.SHADOW_DROPLET.get(),
                    sink.x, sink.surfY + 0.08, sink.z, 1, 0.25, 0.0, 0.25, 0.02);
        }
        if (level.f_46441_.m_188501_() < 0.1f) {
            level.m_8767_(ModParticles.SHADOW_RIPPLE.get(),
                    sink.x, sink.surfY + 0.07, sink.z, 1, 0.3, 0.0, 0.3, 0.0);
        }
    }

    /** The mob's own block or the block below it is shadow ink. */
    static boolean standsOnShadow(ServerLevel level, Mob mob) {
        BlockPos at = mob.m_20183_();
        if (level.m_8055_(at).m_60713_(ModBlocks.SHADOW_INK.get())) return true;
        return level.m_8055_(at.m_7495_()).m_60713_(ModBlocks.SHADOW_INK.get());
    }

    /** True if a player with shadow banish enabled is diving within {@link #OWNER_RANGE} of the entity. */
    private static boolean anyActiveShadow(ServerLevel level, LivingEntity entity) {
        // Only players in the mob's own level count.
        for (ServerPlayer player : level.m_6907_()) {
            if (TelroraOptions.shadowBanish(player) && ShadowDive.diving(player)
                    && player.m_20280_(entity) <= OWNER_RANGE * OWNER_RANGE) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof Mob mob) || !SUNK.containsKey(mob.m_20148_())) return;
        // A sunk mob is immune to this one damage type.
        if (event.getSource().m_276093_(DamageTypes.f_268612_)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Applies only while the mob is still in SUNK. It clears the list and also cancels the
        // event.
        if (!SUNK.containsKey(event.getEntity().m_20148_())) return;
        event.getDrops().clear();
        event.setCanceled(true);
    }

    /** Sunk mobs drop no experience. */
    @SubscribeEvent
    public static void onExperience(LivingExperienceDropEvent event) {
        if (!SUNK.containsKey(event.getEntity().m_20148_())) return;
        event.setDroppedExperience(0);
    }

    /** Forgets a sunk mob leaving the level and restores its collision. */
    @SubscribeEvent
    public static void onLeaveLevel(EntityLeaveLevelEvent event) {
        // A null result means the entity was never sunk, so its collision flag is left as it was.
        if (SUNK.remove(event.getEntity().m_20148_()) == null) return;
        if (event.getEntity() instanceof Mob mob) {
            mob.f_19794_ = false;
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Stops entries from one server run carrying over into the next in the same process.
        SUNK.clear();
    }
}
