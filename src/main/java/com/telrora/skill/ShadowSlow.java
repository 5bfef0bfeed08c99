package com.telrora.skill;

import com.telrora.entity.ShadowSoldier;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shadow slow: mobs other than shadow soldiers lose half their base movement
 * speed while they stand on shadow.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShadowSlow {
    /** -50% on the affected mobs' speed attribute. */
    private static final double SLOW_AMOUNT = -0.50;
    /** Re-evaluate the shadow-contact test every N ticks (throttle for all mobs). */
    private static final int CHECK_INTERVAL = 4;

    /**
     * A fixed id lets a later check detect and remove the same modifier.
     */
    private static final UUID SLOW_ID = UUID.fromString("3c7b1e64-0d92-4f58-9a3f-61e8b47c2d05");

    private ShadowSlow() {}

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Speed attributes are changed only on the server.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return; // only mobs are slowed
        }
        if (mob instanceof ShadowSoldier) {
            return; // own soldiers are never slowed
        }
        // Keyed to each mob's own tickCount, so mobs are checked on different ticks. A mob can
        // stay slowed up to 3 ticks after leaving shadow.
        if (mob.f_19797_ % CHECK_INTERVAL != 0) {
            return;
        }
        if (!(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        boolean onInk = ShadowBanish.standsOnShadow(level, mob);
        boolean slowed = speed.m_22111_(SLOW_ID) != null;
        if (onInk == slowed) {
            return; // already in the right state - skip the attribute write
        }

        if (onInk) {
            // MULTIPLY_BASE at -0.5 subtracts half the base value. A base of 0.25 loses 0.125,
            // whatever other modifiers add.
            speed.m_22118_(new AttributeModifier(SLOW_ID, "telrora_shadow_slow", SLOW_AMOUNT,
                AttributeModifier.Operation.MULTIPLY_BASE));
        } else {
            speed.m_22120_(SLOW_ID);
        }
    }
}
