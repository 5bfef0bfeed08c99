/*
 * Registers five particle types under telrora: four SimpleParticleType entries built with true,
 * and the parameterised shadow splash type. The shadow splash type is an anonymous ParticleType
 * subclass that takes ShadowSplashOptions.DESERIALIZER and returns its CODEC from m_7652_.
 * ShadowSplashOptions.m_6012_ returns SHADOW_SPLASH, so the option record and this entry depend on
 * each other.
 */
package com.telrora.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "telrora");

    public static final RegistryObject<SimpleParticleType> SHADOW_RIPPLE =
            PARTICLES.register("shadow_ripple", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SHADOW_SPLAT =
            PARTICLES.register("shadow_splat", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SHADOW_FALLING_INK =
            PARTICLES.register("shadow_falling_ink", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SHADOW_DROPLET =
            PARTICLES.register("shadow_droplet", () -> new SimpleParticleType(true));

    /**
     * The supplier runs at registration, so DESERIALIZER and CODEC are read then, after
     * ShadowSplashOptions has set up its static fields.
     */
    public static final RegistryObject<ParticleType<com.telrora.particle.ShadowSplashOptions>> SHADOW_SPLASH =
            PARTICLES.register("shadow_splash",
                    () -> new ParticleType<com.telrora.particle.ShadowSplashOptions>(false,
                            com.telrora.particle.ShadowSplashOptions.DESERIALIZER) {
                        @Override
                        public com.mojang.serialization.Codec<com.telrora.particle.ShadowSplashOptions> m_7652_() {
                            return com.telrora.particle.ShadowSplashOptions.CODEC;
                        }
                    });

    private ModParticles() {}

    public static void register(IEventBus bus) {
        // Call this before any get() on these entries, including the one inside
        // ShadowSplashOptions.m_6012_.
        PARTICLES.register(bus);
    }
}
