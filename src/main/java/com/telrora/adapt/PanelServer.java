/*
 * Applies panel requests from the client to the player's stored options and answers each one with
 * a full snapshot. handle switches on the packet's action and writes through TelroraOptions; each
 * toggle reads the current value and stores its negation. It then calls sendData for every action,
 * including unknown ones and refused changes, so the client panel is resynced after each request.
 * sendData combines positive adaptation progress from every Track, the disabled abilities and each
 * panel switch into one PanelDataPacket.
 */
package com.telrora.adapt;

import com.telrora.network.TelroraNetwork;
import com.telrora.network.PanelDataPacket;
import com.telrora.network.PanelRequestPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 转轮面板的服务端处理（适应统计 + 面板开关请求）。
 *
 * <p>{@link #handle} 处理面板发来的请求；{@link #sendData} 把当前 {@link AdaptationData}
 * 与面板开关快照打包发回客户端。</p>
 */
public final class PanelServer {
    private PanelServer() {}

    /** 服务端处理：写入玩家某项选项/能力，然后立刻发一次最新快照。 */
    public static void handle(ServerPlayer player, PanelRequestPacket pkt) {
        switch (pkt.action()) {
            case PanelRequestPacket.ACTION_SET_CAVE -> TelroraOptions.setCaveMode(player, pkt.value());
            case PanelRequestPacket.ACTION_TOGGLE_ABILITY -> {
                // The key arrives from the client, so only ids found in ABILITY_LIST can be
                // toggled. Any other key is dropped, and no ability_ tag is written for it.
                if (isListedAbility(pkt.key())) TelroraOptions.toggleAbility(player, pkt.key());
            }
            case PanelRequestPacket.ACTION_SET_GLITCH -> TelroraOptions.setGlitchLevel(player, pkt.value());
            case PanelRequestPacket.ACTION_TOGGLE_NO_DECAY -> {
                // 只有创造模式玩家能切换拒绝终末。
                if (!player.m_7500_()) {
                    player.m_5661_(Component
                            .m_237115_("telrora.panel.nodecay.locked")
                            .m_130940_(ChatFormatting.RED), true);
                    // This break leaves the switch, not the method, so the refusal message is
                    // still followed by sendData.
                    break;
                }
                TelroraOptions.setNoDecay(player, !TelroraOptions.noDecay(player));
            }
            case PanelRequestPacket.ACTION_TOGGLE_LAND_BREAK -> TelroraOptions.setLandBreak(player, !TelroraOptions.landBreak(player));
            case PanelRequestPacket.ACTION_TOGGLE_BODY_GROW -> {
                TelroraOptions.setBodyGrow(player, !TelroraOptions.bodyGrow(player));
                player.m_6210_();   // 立刻重新评估尺寸
            }
            case PanelRequestPacket.ACTION_TOGGLE_SHADOW_BANISH -> TelroraOptions.setShadowBanish(player, !TelroraOptions.shadowBanish(player));
            default -> {}
        }
        // Runs after every branch, including default, so the panel always ends up showing the
        // stored state.
        sendData(player);
    }

    /** 该 id 是否在 {@link TelroraOptions#ABILITY_LIST} 中。 */
    private static boolean isListedAbility(String key) {
        for (String[] ability : TelroraOptions.ABILITY_LIST)
            if (ability[0].equals(key)) return true;
        return false;
    }

    /**
     * 把玩家的适应进度（进度大于 0 的项）和面板开关打成包发回。
     */
    public static void sendData(ServerPlayer player) {
        AdaptationData d = AdaptationManager.data(player);
        List<PanelDataPacket.Entry> entries = new ArrayList<>();
        for (Track t : Track.values()) {
            for (String k : d.keys(t)) {
                // The break leaves only the inner key loop. Later tracks still run, but each
                // breaks at its first key, so the list never exceeds MAX_ENTRIES. Zero or negative
                // progress is never added, so it never takes a slot.
                if (entries.size() >= PanelDataPacket.MAX_ENTRIES) break;   // 列表最多 240 项
                float v = d.get(t, k);
                if (v <= 0f) continue;
                entries.add(new PanelDataPacket.Entry(k, t.ordinal(), AdaptationManager.percent(v)));
            }
        }
        // Sorts by percent, highest first: 250, 40 and 100 become 250, 100 and 40. The cap is
        // applied before sorting, so which entries survive depends on track and key order, not on
        // percent.
        entries.sort((a, b) -> Integer.compare(b.percent(), a.percent()));   // 熟的在前
        List<String> off = new ArrayList<>();
        // Only disabled ids are sent. An ability with no stored flag counts as on and is left out.
        for (String[] ability : TelroraOptions.ABILITY_LIST)
            if (!TelroraOptions.ability(player, ability[0])) off.add(ability[0]);
        TelroraNetwork.sendPanelData(player, new PanelDataPacket(entries,
                TelroraOptions.caveMode(player), off,
                TelroraOptions.glitchLevel(player), TelroraOptions.noDecay(player),
                TelroraOptions.landBreak(player), TelroraOptions.bodyGrow(player),
                TelroraOptions.shadowBanish(player)));
    }
}
