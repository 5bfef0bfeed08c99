// Stand-in of Forge 47 (not Forge): keeps the registered key mappings.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private static final List<KeyMapping> MAPPINGS = new CopyOnWriteArrayList<>();

    public RegisterKeyMappingsEvent() {}

    /**
     * Keys go to a static list, not the game options.
     */
    public void register(KeyMapping key) { MAPPINGS.add(key); }

    public static List<KeyMapping> standInMappings() { return MAPPINGS; }
}
