// Stand-in of Minecraft 1.20.1 (not the game): the static registries; vanilla holder classes fill them.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * The empty bootstrap method only forces this class to load; the static block then loads the
 * vanilla holder classes and skips any that are absent, whereas Minecraft's bootstrap also
 * validates and freezes every registry.
 */
public final class BuiltInRegistries {
    /** REGISTRY: the registries themselves. */
    public static final MappedRegistry<Registry<?>> f_257047_ =
            new MappedRegistry<>(ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("minecraft", "root")));
    public static final MappedRegistry<Item> f_257033_ = make(Registries.f_256913_);
    public static final MappedRegistry<Block> f_256975_ = make(Registries.f_256747_);
    public static final MappedRegistry<Fluid> f_257020_ = make(Registries.f_256808_);
    public static final MappedRegistry<EntityType<?>> f_256780_ = make(Registries.f_256939_);
    public static final MappedRegistry<MobEffect> f_256974_ = make(Registries.f_256929_);
    public static final MappedRegistry<SoundEvent> f_256894_ = make(Registries.f_256840_);
    public static final MappedRegistry<ParticleType<?>> f_257034_ = make(Registries.f_256890_);
    public static final MappedRegistry<Enchantment> f_256876_ = make(Registries.f_256762_);

    /** Classes whose static constants register the vanilla entries (loaded once all registries exist). */
    private static final String[] VANILLA = {
            "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items", "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.EntityType"};

    static {
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // that holder class is not in the stand-in
            }
        }
    }

    private BuiltInRegistries() {}

    /** Stand-in: makes sure the registries and their vanilla entries exist. */
    public static void standInBootstrap() {}

    private static <T> MappedRegistry<T> make(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> reg = new MappedRegistry<>(key);
        f_257047_.standInRegister(key.m_135782_(), reg);
        return reg;
    }
}
