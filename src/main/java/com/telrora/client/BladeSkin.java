package com.telrora.client;

import com.telrora.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Item tint for the Telrora blade. The mode is read from the stack's CustomModelData: mode 0 is
 * left untinted, mode 1 breathes in warm white and every other mode in cool white.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BladeSkin {
    /** Length of one brightness cycle, in milliseconds. */
    private static final long BREATH_MS = 2600L;
    private static final float MIN_BRIGHTNESS = 0.36f;

    private BladeSkin() {
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        event.register(BladeSkin::bladeColor, ModItems.TELRORA_BLADE.get());
    }

    private static int bladeColor(ItemStack stack, int tintIndex) {
        // Only layer 0 is tinted; other layers keep their texture colours.
        if (tintIndex != 0) {
            return 0xFFFFFFFF;
        }
        int mode = modeOf(stack);
        if (mode == 0) {
            return 0xFFFFFFFF;
        }
        float pulse = brightness();
        if (mode == 1) {
            return argb(pulse, 1.0f, 0.92f, 0.8f);
        }
        return argb(pulse, 0.84f, 0.94f, 1.0f);
    }

    /** Brightness factor following a sine between MIN_BRIGHTNESS and 1 over BREATH_MS. */
    private static float brightness() {
        // Wall-clock phase, so every blade breathes in step whatever the tick rate. At 650 ms into
        // a cycle the phase is π/2 and brightness is 1. At 1950 ms it is at its minimum, 0.36.
        double phase = System.nanoTime() / 1_000_000L % BREATH_MS / (double) BREATH_MS * Math.PI * 2.0;
        return MIN_BRIGHTNESS + (1.0f - MIN_BRIGHTNESS) * (float) ((Math.sin(phase) + 1.0) / 2.0);
    }

    private static int argb(float scale, float r, float g, float b) {
        return 0xFF000000
            | clamp(r * scale) << 16
            | clamp(g * scale) << 8
            | clamp(b * scale);
    }

    /** Maps a 0..1 channel value to 0..255, clamped. */
    private static int clamp(float v) {
        // Inputs below 0 or above 1 are pinned to 0 or 255.
        return (int) Math.max(0.0f, Math.min(255.0f, v * 255.0f));
    }

    public static int modeOf(ItemStack stack) {
        // A stack without a tag is mode 0 and stays untinted. A tag without the key also reads 0.
        return stack.m_41782_() ? stack.m_41783_().m_128451_("CustomModelData") : 0;
    }
}
