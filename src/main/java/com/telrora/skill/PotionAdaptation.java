/*
 * Keeps harmful effects off server-side players who are immune through adaptation. onApplicable
 * denies such an effect before it takes hold, while onPlayerTick, on every tenth tick at tick end,
 * strips ones a wheel wearer already carries. Both use isHarmful and
 * AdaptationManager.hasEffectImmunity for the same check.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationManager;
import com.telrora.handler.WheelHandler;

import java.util.ArrayList;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Negates harmful potion effects the player has gained immunity to through adaptation.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PotionAdaptation {

    private PotionAdaptation() {}

    /** Blocks the application before the effect is applied, so no status icon appears. */
    @SubscribeEvent
    public static void onApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Only the server decides; client-side levels are skipped.
        if (player.m_9236_().f_46443_) return;

        MobEffect effect = event.getEffectInstance().m_19544_();
        if (!isHarmful(effect)) return;
        if (!AdaptationManager.hasEffectImmunity(player, effect)) return;

        // DENY stops the effect from being applied at all, unlike onPlayerTick, which removes it
        // afterwards.
        event.setResult(Event.Result.DENY);
    }

    /**
     * Every 10 ticks, strips harmful effects that a wheel wearer is already immune to.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;
        // Runs when the tick counter is a multiple of 10, e.g. 0, 10, 20, so checks happen twice a
        // second.
        if (player.f_19797_ % 10 != 0) return;
        if (!WheelHandler.hasWheel(player)) return;

        // Loops over a copy so removing effects inside the loop does not change the collection
        // being walked.
        for (MobEffectInstance instance : new ArrayList<>(player.m_21220_())) {
            MobEffect effect = instance.m_19544_();
            if (!isHarmful(effect)) continue;
            if (AdaptationManager.hasEffectImmunity(player, effect)) {
                player.m_21195_(effect);
            }
        }
    }

    private static boolean isHarmful(MobEffect effect) {
        return !effect.m_19486_();
    }
}
