// Stand-in of Minecraft 1.20.1 (not the game): the vanilla sounds the mod names, registered under minecraft:<name>.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers each listed vanilla sound as a variable-range event when the class loads; the game's
 * class holds many more sounds.
 */
public final class SoundEvents {
    public static final SoundEvent f_11668_ = register("block.anvil.land");
    public static final SoundEvent f_11705_ = register("block.beacon.power_select");
    public static final SoundEvent f_11736_ = register("entity.blaze.shoot");
    public static final SoundEvent f_11778_ = register("block.chain.break");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11874_ = register("entity.ender_dragon.growl");
    public static final SoundEvent f_11880_ = register("block.end_portal.spawn");
    public static final SoundEvent f_11887_ = register("entity.evoker.cast_spell");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_12019_ = register("entity.illusioner.cast_spell");
    public static final SoundEvent f_12089_ = register("item.firecharge.use");
    public static final SoundEvent f_12230_ = register("entity.phantom.flap");
    public static final SoundEvent f_12277_ = register("entity.player.attack.crit");
    public static final SoundEvent f_12313_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12346_ = register("entity.player.levelup");
    public static final SoundEvent f_12404_ = register("entity.shulker_bullet.hit");
    public static final SoundEvent f_12496_ = register("item.totem.use");
    public static final SoundEvent f_12513_ = register("item.trident.thunder");
    public static final SoundEvent f_12557_ = register("entity.wither.shoot");
    public static final SoundEvent f_12563_ = register("entity.wither.spawn");
    public static final SoundEvent f_12598_ = register("entity.zombie.break_wooden_door");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_215771_ = register("entity.warden.sonic_boom");
    public static final SoundEvent f_215772_ = register("entity.warden.sonic_charge");

    private SoundEvents() {}

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return Registry.m_122965_(BuiltInRegistries.f_256894_, id, SoundEvent.m_262824_(id));
    }
}
