/*
 * Carries the size and rise flag of one shadow splash particle and converts it between three
 * forms: the codec's named fields, a binary buffer and a space-separated text form. The buffer
 * write in m_7711_ and the buffer read in DESERIALIZER must keep the same field order.
 * ModParticles.SHADOW_SPLASH is built from this record's CODEC and DESERIALIZER, and m_6012_ reads
 * that entry back, so the two refer to each other.
 */
package com.telrora.particle;

import com.telrora.registry.ModParticles;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Parameters for the shadow splash particle: its width and height, and whether
 * the rising variant is used.
 */
public record ShadowSplashOptions(float width, float height, boolean rise) implements ParticleOptions {

    /**
     * All three fields are required, so input missing any of them fails to decode, e.g. width 1.5,
     * height 0.5, rise true.
     */
    public static final Codec<ShadowSplashOptions> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.FLOAT.fieldOf("width").forGetter(ShadowSplashOptions::width),
            Codec.FLOAT.fieldOf("height").forGetter(ShadowSplashOptions::height),
            Codec.BOOL.fieldOf("rise").forGetter(ShadowSplashOptions::rise)
    ).apply(inst, ShadowSplashOptions::new));

    @SuppressWarnings("deprecation")
    public static final ParticleOptions.Deserializer<ShadowSplashOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public ShadowSplashOptions m_6507_(ParticleType<ShadowSplashOptions> type, FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so this reads width, then height, then rise,
            // the order m_7711_ writes them.
            return new ShadowSplashOptions(buf.readFloat(), buf.readFloat(), buf.readBoolean());
        }

        @Override
        public ShadowSplashOptions m_5739_(ParticleType<ShadowSplashOptions> type, StringReader reader) throws CommandSyntaxException {
            // The text is a space and a number, twice, e.g. " 1.5 0.75" gives width 1.5 and height
            // 0.75; a missing space or a bad number throws CommandSyntaxException.
            reader.expect(' ');
            float w = reader.readFloat();
            reader.expect(' ');
            float h = reader.readFloat();
            // Rise is never read from text, so it is always false here even though m_5942_ prints
            // it.
            return new ShadowSplashOptions(w, h, false);
        }
    };

    @Override
    public ParticleType<?> m_6012_() {
        return ModParticles.SHADOW_SPLASH.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(width);
        buf.writeFloat(height);
        buf.writeBoolean(rise);
    }

    @Override
    public String m_5942_() {
        // Width and height print with two decimals, so 1.234 prints as 1.23.
        return String.format("%s %.2f %.2f %b",
                BuiltInRegistries.f_257034_.m_7981_(this.m_6012_()), width, height, rise);
    }
}
