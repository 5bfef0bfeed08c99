// Stand-in of Forge 47 (not Forge): keeps particle providers (sprite-set ones get an empty sprite set).
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private static final Map<ParticleType<?>, Object> PROVIDERS = new ConcurrentHashMap<>(); // type -> ParticleProvider or SpriteParticleRegistration

    public RegisterParticleProvidersEvent() {}

    /**
     * Both kinds share one static map by type, a later call replacing an earlier one; Forge hands
     * them to ParticleEngine.
     */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        PROVIDERS.put(type, registration);
    }

    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<ParticleType<?>, Object> standInProviders() { return PROVIDERS; }
}
