// Stand-in of Forge 47 (not Forge): keeps the registered overlays in drawing order.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    // id -> overlay, iteration order = drawing order; Minecraft.standInRender calls them each frame.
    private static final Map<String, IGuiOverlay> OVERLAYS = Collections.synchronizedMap(new LinkedHashMap<>());

    public RegisterGuiOverlaysEvent() {}

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        OVERLAYS.remove(id);
        OVERLAYS.put(id, overlay);
    }

    public static Map<String, IGuiOverlay> standInOverlays() { return OVERLAYS; }
}
