/*
 * Declares the mod's eight key mappings as static constants, all in one category, and registers
 * them on the mod event bus on the client side only. Default codes are GLFW key codes: a letter
 * key uses its uppercase ASCII value, so 80 is P, 86 is V, 90 is Z, 89 is Y, 78 is N, 85 is U and
 * 82 is R.
 */
package com.telrora.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 自定义按键(走 RegisterKeyMappingsEvent 注册)。
 * 默认键位(GLFW 键码):
 *  - P 面板 / V 闪现 / Z 时缓 / Y 飞行 / N 影箱
 *  - U 领域
 *  - 左 Alt 轮盘
 *  - R 施放
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TelroraKeys {

    /**
     * Each mapping takes a translation key for its name, the `KEYSYM` type (a keyboard key code
     * rather than a mouse button), a default code and the shared category key.
     */
    public static final KeyMapping PANEL = new KeyMapping(
            "key.telrora.panel", InputConstants.Type.KEYSYM, 80,
            "key.categories.telrora");

    public static final KeyMapping BLINK = new KeyMapping(
            "key.telrora.blink", InputConstants.Type.KEYSYM, 86,
            "key.categories.telrora");

    public static final KeyMapping TIME_SLOW = new KeyMapping(
            "key.telrora.time_slow", InputConstants.Type.KEYSYM, 90,
            "key.categories.telrora");

    public static final KeyMapping FLY = new KeyMapping(
            "key.telrora.fly", InputConstants.Type.KEYSYM, 89,
            "key.categories.telrora");

    public static final KeyMapping SHADOW_BOX = new KeyMapping(
            "key.telrora.shadow_box", InputConstants.Type.KEYSYM, 78,
            "key.categories.telrora");

    public static final KeyMapping DOMAIN = new KeyMapping(
            "key.telrora.domain", InputConstants.Type.KEYSYM, 85,
            "key.categories.telrora");


    /**
     * 342 is GLFW's code for left Alt, which lies outside the letter range.
     */
    public static final KeyMapping WHEEL = new KeyMapping(
            "key.telrora.wheel", InputConstants.Type.KEYSYM, 342,
            "key.categories.telrora");

    public static final KeyMapping CAST = new KeyMapping(
            "key.telrora.cast", InputConstants.Type.KEYSYM, 82,
            "key.categories.telrora");

    private TelroraKeys() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // A mapping appears in the game's controls list only if it is registered here; a constant
        // left off this list gets no binding.
        event.register(PANEL);
        event.register(BLINK);
        event.register(TIME_SLOW);
        event.register(FLY);
        event.register(SHADOW_BOX);
        event.register(DOMAIN);
        event.register(WHEEL);
        event.register(CAST);
    }
}
