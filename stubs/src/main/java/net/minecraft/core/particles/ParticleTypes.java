// Stand-in of Minecraft 1.20.1 (not the game): the vanilla particle types the mod names, registered under minecraft:<name>.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The dust type is registered with a null deserializer here, whereas Minecraft's dust type carries
 * one that reads dust options from commands and the network.
 */
public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123746_ = register("soul", new SimpleParticleType(false));
    public static final SimpleParticleType f_123747_ = register("flash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123750_ = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType f_123755_ = register("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123756_ = register("lava", new SimpleParticleType(false));
    public static final SimpleParticleType f_123760_ = register("portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123765_ = register("squid_ink", new SimpleParticleType(false));
    public static final SimpleParticleType f_123766_ = register("sweep_attack", new SimpleParticleType(false));
    public static final SimpleParticleType f_123767_ = register("totem_of_undying", new SimpleParticleType(false));
    public static final SimpleParticleType f_123769_ = register("underwater", new SimpleParticleType(false));
    public static final SimpleParticleType f_123777_ = register("reverse_portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123789_ = register("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123801_ = register("dragon_breath", new SimpleParticleType(false));
    public static final SimpleParticleType f_123804_ = register("dripping_water", new SimpleParticleType(false));
    public static final SimpleParticleType f_123810_ = register("enchant", new SimpleParticleType(false));
    public static final SimpleParticleType f_123812_ = register("explosion_emitter", new SimpleParticleType(false));
    public static final SimpleParticleType f_123813_ = register("explosion", new SimpleParticleType(false));
    public static final SimpleParticleType f_175821_ = register("glow_squid_ink", new SimpleParticleType(false));
    public static final SimpleParticleType f_175830_ = register("electric_spark", new SimpleParticleType(false));
    public static final SimpleParticleType f_175834_ = register("scrape", new SimpleParticleType(false));
    public static final SimpleParticleType f_235898_ = register("sculk_soul", new SimpleParticleType(false));
    /** DUST */
    public static final ParticleType<DustParticleOptions> f_123811_ = register("dust",
            new ParticleType<DustParticleOptions>(false, null) {
                public Codec<DustParticleOptions> m_7652_() { return () -> "dust"; }
            });

    private ParticleTypes() {}

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.m_122965_(BuiltInRegistries.f_257034_, new ResourceLocation("minecraft", name), type);
    }
}
