/*
 * Registers eight sound events under telrora through a deferred register that register(bus)
 * attaches to the event bus. Each SoundEvent is created from a ResourceLocation whose namespace
 * and path repeat its registry name, e.g. "cleave" becomes telrora:cleave.
 */
package com.telrora.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "telrora");

    /**
     * Each id needs a matching event in the telrora sounds.json, or playing it produces nothing.
     * WHEEL and SLASH share paths with entity types in ModEntities. That is allowed because sounds
     * and entities are separate registries.
     */
    public static final RegistryObject<SoundEvent> WHEEL =
            SOUNDS.register("wheel", () -> SoundEvent.m_262824_(new ResourceLocation("telrora", "wheel")));

    /**
     * Keep the ResourceLocation path equal to the register name. The registry id comes from the
     * name and the sound's location from the second argument, so a mismatch makes the two differ.
     */
    public static final RegistryObject<SoundEvent> SLASH =
            SOUNDS.register("slash", () -> SoundEvent.m_262824_(new ResourceLocation("telrora", "slash")));

    public static final RegistryObject<SoundEvent> CLEAVE =
            SOUNDS.register("cleave", () -> SoundEvent.m_262824_(new ResourceLocation("telrora", "cleave")));

    public static final RegistryObject<SoundEvent> SHADOW_DIVE =
            SOUNDS.register("shadow_dive", () -> SoundEvent.m_262824_(new ResourceLocation("telrora", "shadow_dive")));

    public static final RegistryObject<SoundEvent> SHADOW_RISE =
            SOUNDS.register("shadow_rise", () -> SoundEvent.m_262824_(new ResourceLocation("telrora", "shadow_rise")));

    public static final RegistryObject<SoundEvent> SHADOW_BURST =
            SOUNDS.register("shadow_burst", () -> SoundEvent.m_262824_(new ResourceLocation("telrora", "shadow_burst")));

    public static final RegistryObject<SoundEvent> SHADOW_TOTEM =
            SOUNDS.register("shadow_totem", () -> SoundEvent.m_262824_(new ResourceLocation("telrora", "shadow_totem")));

    public static final RegistryObject<SoundEvent> SHADOW_DOMAIN =
            SOUNDS.register("shadow_domain", () -> SoundEvent.m_262824_(new ResourceLocation("telrora", "shadow_domain")));

    private ModSounds() {}

    public static void register(IEventBus bus) {
        // Call once with the mod event bus during setup; until then, get() on any of these entries
        // has nothing to return.
        SOUNDS.register(bus);
    }
}
