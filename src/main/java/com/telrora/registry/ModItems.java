/*
 * Registers the two telrora items, wheel and blade, through a deferred register that register(bus)
 * attaches to the event bus; each item is built only when that register fires.
 */
package com.telrora.registry;

import com.telrora.item.TelroraBladeItem;
import com.telrora.item.TelroraWheelItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "telrora");

    public static final RegistryObject<Item> TELRORA_WHEEL =
            ITEMS.register("telrora_wheel", () -> new TelroraWheelItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> TELRORA_BLADE =
            ITEMS.register("telrora_blade", () -> new TelroraBladeItem(Tiers.NETHERITE, 3, -2.4F,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    private ModItems() {}

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
