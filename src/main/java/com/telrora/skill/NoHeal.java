package com.telrora.skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Generic "no heal" debuff: while active on an entity, healing is cancelled.
 *
 * <p>The expiry is stored as a game-time tick in the entity's persistent data.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NoHeal {

    private static final String KEY = "telrora_no_heal";

    private NoHeal() {}

    /** Sets the no-heal window to end at now + ticks. */
    public static void mark(LivingEntity target, int ticks) {
        // The expiry is an absolute game-time tick, so nothing has to count it down. Marking again
        // overwrites the stored value, even if the new window is shorter.
        target.getPersistentData().m_128356_(KEY, target.m_9236_().m_46467_() + ticks);
    }

    public static boolean active(LivingEntity target) {
        long until = target.getPersistentData().m_128454_(KEY);
        // An entity never marked reads a non-positive value here and counts as inactive.
        return until > 0 && until > target.m_9236_().m_46467_();
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().f_46443_) return;
        if (!active(e)) return;
        event.setCanceled(true);
    }
}
