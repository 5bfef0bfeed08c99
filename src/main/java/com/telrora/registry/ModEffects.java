/*
 * Registers two mob effects, bleeding and stun, under telrora through a deferred register. The
 * effect objects are created only when that register fires after register(bus) attaches it to the
 * event bus.
 */
package com.telrora.registry;

import com.telrora.effect.EternalBleedingEffect;
import com.telrora.effect.StunEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "telrora");

    public static final RegistryObject<MobEffect> BLEEDING =
            EFFECTS.register("bleeding", () -> new EternalBleedingEffect(MobEffectCategory.HARMFUL, 0x8B0000));

    /**
     * Suppliers run only at registration time, so BLEEDING.get() or STUN.get() fails before then.
     */
    public static final RegistryObject<MobEffect> STUN =
            EFFECTS.register("stun", () -> new StunEffect());

    private ModEffects() {}

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }
}
