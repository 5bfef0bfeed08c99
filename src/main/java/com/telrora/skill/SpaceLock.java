/*
 * lock stores the target's position and an expiry game time in a map keyed by entity UUID. The
 * server-side living tick handler looks each ticking entity up in that map, then enforces or drops
 * its entry.
 */
package com.telrora.skill;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 空间锁定。
 *
 * <p>
 * 被锁定的实体在锁定期内每刻被拉回锁定点，位移与滞空被冻结；到期或实体被移除后解除。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpaceLock {

    private static final Map<UUID, Lock> LOCKS = new ConcurrentHashMap<>();

    private SpaceLock() {
    }

    /**
     * A new lock replaces any earlier one for the same entity, resetting both the point and the
     * expiry. Example: at game time 1000 with ticks 40, until is 1040, and the entity is released
     * on the first tick at 1040 or later; ticks of 0 or less end on the next tick.
     */
    public static void lock(LivingEntity target, int ticks) {
        LOCKS.put(target.m_20148_(), new Lock(
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                target.m_9236_().m_46467_() + ticks));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }

        Lock lock = LOCKS.get(entity.m_20148_());
        if (lock == null) {
            return;
        }
        if (entity.m_213877_() || entity.m_9236_().m_46467_() >= lock.until) {
            LOCKS.remove(entity.m_20148_());
            return;
        }
        // Velocity is zeroed before the position reset, so no motion carries into the next tick,
        // and f_19789_ is cleared each tick so it cannot build up while held.
        entity.m_20256_(Vec3.f_82478_);
        entity.m_6034_(lock.x, lock.y, lock.z);
        entity.f_19789_ = 0F;
    }

    private record Lock(double x, double y, double z, long until) {
    }
}
