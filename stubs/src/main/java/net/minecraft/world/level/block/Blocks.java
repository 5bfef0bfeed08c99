// Stand-in of Minecraft 1.20.1 (not the game): the vanilla blocks the mod names, plus stone, dirt, a chest, water and lava for worlds a driver builds.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/**
 * Only a few of vanilla's blocks are here; stone, dirt, water and lava set no map colour, stone
 * drops without needing the right tool, and lava neither random-ticks nor is destroyed when
 * pushed, unlike vanilla.
 */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_().standInAir()));
    /** STONE */
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    /** DIRT */
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    /** CHEST */
    public static final Block f_50087_ = register("chest", new Block(Properties.m_284310_().m_60913_(2.5F, 2.5F).standInBlockEntity()));
    /** WATER */
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, Fluids.f_76192_,
            Properties.m_284310_().m_60910_().m_60913_(100.0F, 100.0F).m_280170_()));
    /** LAVA */
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, Fluids.f_76194_,
            Properties.m_284310_().m_60910_().m_60913_(100.0F, 100.0F).m_280170_().m_60953_(s -> 15)));
    /** NETHER_PORTAL */
    public static final Block f_50142_ = register("nether_portal", new Block(Properties.m_284310_().m_60910_().m_60913_(-1.0F, 0.0F).m_60953_(s -> 11)));
    /** END_PORTAL */
    public static final Block f_50257_ = register("end_portal", new Block(Properties.m_284310_().m_60910_().m_60913_(-1.0F, 3600000.0F).m_60953_(s -> 15)));
    /** END_GATEWAY */
    public static final Block f_50446_ = register("end_gateway", new Block(Properties.m_284310_().m_60910_().m_60913_(-1.0F, 3600000.0F).m_60953_(s -> 15)));

    private static Block register(String id, Block block) {
        return Registry.m_122965_(BuiltInRegistries.f_256975_, new ResourceLocation(id), block);
    }
}
