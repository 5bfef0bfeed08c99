/*
 * Registers two blocks, shadow ink and domain wall, as telrora entries through a deferred
 * register. Each block object is built from its supplier only when that register fires after
 * register(bus) attaches it to the event bus, so get() on these fields fails before then.
 */
package com.telrora.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {

    /**
     * Every block here gets an id under "telrora". Worlds save those ids, so renaming one changes
     * what existing saves refer to.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "telrora");

    /**
     * Both blocks start from the same base properties and map color; shadow ink adds a longer
     * chain that ends with its sound type and push reaction.
     */
    public static final RegistryObject<Block> SHADOW_INK = BLOCKS.register("shadow_ink",
            () -> new com.telrora.block.ShadowInkBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60910_()
                    .m_60966_()
                    .m_60955_()
                    .m_280170_()
                    .m_222994_()
                    .m_60977_()
                    .m_60918_(SoundType.f_222474_)
                    .m_278166_(PushReaction.DESTROY)));

    public static final RegistryObject<Block> DOMAIN_WALL = BLOCKS.register("domain_wall",
            () -> new com.telrora.block.DomainWallBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(1.5F, 100.0F)
                    .m_60955_()
                    .m_222994_()
                    .m_60918_(SoundType.f_56744_)));

    private ModBlocks() {}

    public static void register(IEventBus bus) {
        // Call once with the mod event bus during setup, before anything reads SHADOW_INK or
        // DOMAIN_WALL.
        BLOCKS.register(bus);
    }
}
