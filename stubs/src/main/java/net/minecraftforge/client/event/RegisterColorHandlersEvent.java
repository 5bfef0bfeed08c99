// Stand-in of Forge 47 (not Forge): keeps item colour handlers.
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    public static class Item extends RegisterColorHandlersEvent {
        private static final Map<net.minecraft.world.item.Item, ItemColor> COLORS = new ConcurrentHashMap<>();

        public Item() {}

        /**
         * Colours go into a static map keyed by item, not Forge's ItemColors.
         */
        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike item : items) COLORS.put(item.m_5456_(), color);
        }

        public static Map<net.minecraft.world.item.Item, ItemColor> standInColors() { return COLORS; }
    }
}
