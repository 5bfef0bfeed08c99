package com.telrora.client;

import com.telrora.network.TelroraNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hold-and-release ability selection. While {@link TelroraKeys#WHEEL} is held, eight numbered
 * slots are drawn around the point where the cursor was when the key went down; releasing the key
 * sends the slot under the cursor to the server.
 *
 * <p>Rendered as a HUD overlay ({@link RenderGuiEvent.Post}).
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AbilityWheel {

    /**
     * Shared by hit-testing and drawing. Both put slot 0 straight up and run clockwise.
     */
    private static final int SLOTS = 8;
    private static final double DEAD_ZONE = 14.0;
    private static final double RADIUS = 58.0;

    private static boolean open = false;
    private static double originX, originY;
    private static int hovered = -1;

    private AbilityWheel() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // No player: close the wheel without sending a selection.
        if (mc.f_91074_ == null) {
            open = false;
            return;
        }

        boolean down = TelroraKeys.WHEEL.m_90857_();
        // The origin is fixed on the press edge. Resetting hovered keeps a slot from an earlier
        // opening from being sent.
        if (down && !open) {
            open = true;
            originX = mc.f_91067_.m_91589_();
            originY = mc.f_91067_.m_91594_();
            hovered = -1;
        } else if (!down && open) {
            open = false;
            // Releasing inside the dead zone sends nothing.
            if (hovered >= 0) {
                TelroraNetwork.sendAbilitySelect(hovered);
            }
            hovered = -1;
        }
        // Recomputed every tick while open, so a release sends the slot from the last open tick.
        if (open) {
            hovered = slotOf(mc.f_91067_.m_91589_() - originX, mc.f_91067_.m_91594_() - originY);
        }
    }

    /** Slot around a dead-zone: -1 inside it, otherwise 0..7 with slot 0 straight up. */
    private static int slotOf(double dx, double dy) {
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist < DEAD_ZONE) {
            return -1;
        }
        // atan2(dx, -dy): up is 0, right is +90°.
        double angle = Math.atan2(dx, -dy);
        double step = 2 * Math.PI / SLOTS;
        // Rounding centres each slot on its direction. With 45° steps, 20° gives 0, 30° gives 1,
        // and -45° gives -1, which the double modulo maps to 7.
        int slot = (int) Math.round(angle / step);
        return ((slot % SLOTS) + SLOTS) % SLOTS;
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        if (!open) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = event.getGuiGraphics();

        // The origin is in window pixels; the HUD draws in GUI-scaled pixels.
        int cx = (int) (originX / mc.m_91268_().m_85449_());
        int cy = (int) (originY / mc.m_91268_().m_85449_());
        for (int i = 0; i < SLOTS; i++) {
            // Starts at -90°, straight up on screen since y grows downward, matching slot 0 in
            // slotOf.
            double angle = -Math.PI / 2 + i * (2 * Math.PI / SLOTS);
            int x = (int) (cx + Math.cos(angle) * RADIUS);
            int y = (int) (cy + Math.sin(angle) * RADIUS);
            boolean on = i == hovered;

            g.m_280509_(x - 12, y - 8, x + 12, y + 8, on ? 0xC0FE8A2C : 0x80101010);
            // Labels are 1-based; the index sent is 0-based.
            String label = String.valueOf(i + 1);
            g.m_280056_(mc.f_91062_, label, x - mc.f_91062_.m_92895_(label) / 2, y - 4,
                on ? 0xFF101010 : 0xFFA0A0A0, false);
        }
        Component hint = hovered >= 0
            ? Component.m_237113_("松开手 → 第 " + (hovered + 1) + " 格")
            : Component.m_237113_("拨动鼠标选技能");
        g.m_280614_(mc.f_91062_, hint, cx - mc.f_91062_.m_92852_(hint) / 2, cy + (int) RADIUS + 18,
            hovered >= 0 ? 0xFF2ED832 : 0xFFB07A4A, true);
    }
}
