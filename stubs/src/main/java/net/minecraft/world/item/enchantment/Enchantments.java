// Stand-in of Minecraft 1.20.1 (not the game): the vanilla enchantments the mod names, registered under minecraft:<name>.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    /** SMITE */
    public static final Enchantment f_44978_ = register("smite", new Enchantment(5));
    /** BLOCK_FORTUNE */
    public static final Enchantment f_44987_ = register("fortune", new Enchantment(3));

    private Enchantments() {}

    private static Enchantment register(String name, Enchantment e) {
        return Registry.m_122965_(BuiltInRegistries.f_256876_, new ResourceLocation("minecraft", name), e);
    }
}
