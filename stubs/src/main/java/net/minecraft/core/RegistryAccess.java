// Stand-in of Minecraft 1.20.1 (not the game): gives the registry for a registry key (built-in ones + damage types).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * One shared access replaces the game's per-server ones; damage types are filled from code on
 * first request rather than loaded from data packs.
 */
public interface RegistryAccess {
    /** registry */
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);

    /** registryOrThrow */
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** Stand-in: the one registry access of the game (levels and servers return it). */
    static RegistryAccess standInInstance() { return Standard.INSTANCE; }

    final class Standard implements RegistryAccess {
        static final Standard INSTANCE = new Standard();
        private final MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.f_268580_);
        private volatile boolean filled;

        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
            if ((Object) key == Registries.f_268580_) {
                fill();
                return Optional.of((Registry<E>) (Registry<?>) damageTypes);
            }
            return Optional.ofNullable((Registry<E>) BuiltInRegistries.f_257047_.m_7745_(key.m_135782_()));
        }

        private synchronized void fill() {
            if (filled) return;
            filled = true;
            net.minecraft.world.damagesource.DamageTypes.standInFill(damageTypes);
        }
    }
}
