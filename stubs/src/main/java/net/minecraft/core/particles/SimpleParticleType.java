// Stand-in of Minecraft 1.20.1 (not the game): a particle kind without parameters (it is its own options).
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private static final ParticleOptions.Deserializer<SimpleParticleType> DESERIALIZER =
            new ParticleOptions.Deserializer<>() {
                public SimpleParticleType m_5739_(ParticleType<SimpleParticleType> type, StringReader reader) {
                    return (SimpleParticleType) type;
                }
                public SimpleParticleType m_6507_(ParticleType<SimpleParticleType> type, FriendlyByteBuf buf) {
                    return (SimpleParticleType) type;
                }
            };

    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter, DESERIALIZER);
    }

    public SimpleParticleType m_6012_() { return this; }
    public Codec<SimpleParticleType> m_7652_() { return () -> "unit"; }
    public void m_7711_(FriendlyByteBuf buf) {}
    /**
     * An unregistered type gives the text "null" here, where the game calls toString on the
     * missing key and throws.
     */
    public String m_5942_() { return String.valueOf(BuiltInRegistries.f_257034_.m_7981_(this)); }
}
