/*
 * Sets the player's collision size through the size event. While diving, ShadowDive's flat
 * dimensions replace the size. Otherwise, when the option is on and spins is positive, the size is
 * scaled by bodyScaleFor(spins) if that factor exceeds 1. The size event fires only when the
 * dimensions are refreshed, so the server player tick tracks the effective spin count per player
 * (0 when the option is off) and calls m_6210_ when it changes. The stored count is dropped at
 * logout.
 */
package com.telrora.adapt;

import com.telrora.skill.ShadowDive;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 体型随盘旋次数放大（受选项开关控制）；影潜时压扁碰撞箱。
 *
 * <p>盘旋数或开关变化时在服务端刷新碰撞箱，由 {@link #onSize} 给出新尺寸。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BodyGrow {

    private BodyGrow() {}

    @SubscribeEvent
    public static void onSize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // 影潜中：压扁体型，优先于放大
        if (ShadowDive.diving(player)) {
            event.setNewSize(ShadowDive.flatDims(event.getNewSize()), true);
            return;
        }
        if (!TelroraOptions.bodyGrow(player)) return;   // 选项关闭则不放大
        int spins = AdaptationManager.spins(player);
        if (spins <= 0) return;
        float scale = TelroraOptions.bodyScaleFor(spins);
        // Factors of 1 or less leave the size unchanged, so this never shrinks the player.
        if (scale <= 1F) return;
        event.setNewSize(event.getNewSize().m_20388_(scale), true);
    }

    /** 每位玩家上次刷新碰撞箱时的盘旋数。 */
    private static final Map<UUID, Integer> LAST_REFRESHED = new HashMap<>();

    /** 盘旋数或开关变化时刷新碰撞箱。 */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;
        if (player instanceof ServerPlayer server) {
            // Counting the switched-off option as 0 means turning it off triggers a refresh that
            // restores the normal size.
            int want = TelroraOptions.bodyGrow(server) ? AdaptationManager.spins(server) : 0;   // 开关关闭按 0 计
            Integer last = LAST_REFRESHED.get(server.m_20148_());
            // With no stored entry, as on the first tick after login, a refresh always happens.
            if (last != null && last == want) return;
            LAST_REFRESHED.put(server.m_20148_(), want);
            server.m_6210_();
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Once removed, the next login starts without an entry and refreshes again.
        LAST_REFRESHED.remove(event.getEntity().m_20148_());
    }
}
