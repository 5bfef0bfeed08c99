/*
 * Mod entry point: the constructor fetches the mod event bus once and passes it to six registry
 * holders, then registers the network channel, which takes no bus.
 */
package com.telrora;

import com.telrora.network.TelroraNetwork;
import com.telrora.registry.ModBlocks;
import com.telrora.registry.ModEffects;
import com.telrora.registry.ModEntities;
import com.telrora.registry.ModItems;
import com.telrora.registry.ModParticles;
import com.telrora.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(TelroraMod.MOD_ID)
public class TelroraMod {
    public static final String MOD_ID = "telrora";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TelroraMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.register(bus);
        ModEntities.register(bus);
        ModSounds.register(bus);
        ModEffects.register(bus);
        ModBlocks.register(bus);
        ModParticles.register(bus);
        TelroraNetwork.register();
    }
}
