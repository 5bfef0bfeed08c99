/*
 * Turns a player's daily:mining adaptation score into a mining percentage that decides instant
 * breaking at 100 and a fortune level above that. The server computes it from the adaptation data
 * and sends it through sync only when it changes. The client keeps the last received value and
 * reads it back from power.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.network.TelroraNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 挖矿适应：由 daily:mining 适应分（百分比 power）决定即碎与时运。
 * 服务端计算并在变化时下发，客户端读下发的值。
 */
public final class MiningAdaptation {
    private MiningAdaptation() {
    }

    /** 即碎时的破坏速度。 */
    public static final float INSTANT_SPEED = 1000f;
    public static final float UNIVERSAL_SPEED = 9.0f;
    /** 时运上限。 */
    private static final int MAX_FORTUNE = 9;

    /** 客户端最近收到的 power（%）。 */
    private static volatile int clientPower;

    /** 客户端收到同步时回写。 */
    public static void setClient(int percent) {
        // The field is volatile, so a value written by the packet handler is seen by reads on
        // other threads.
        clientPower = percent;
    }

    /** 客户端当前 power。 */
    public static int clientPower() {
        return clientPower;
    }

    /** 当前挖矿 power（%）：客户端读下发值，服务端按 daily:mining 适应分计算。 */
    public static int power(Player player) {
        if (player.m_9236_().f_46443_) return clientPower;
        return AdaptationManager.percent(AdaptationManager.data(player).get(Track.DAILY, "daily:mining"));
    }

    /** power 达 100 即碎。 */
    public static boolean isInstant(Player player) {
        return power(player) >= 100;
    }

    /** 时运：power 不足 100 为 0，否则 power/100 − 1，封顶 MAX_FORTUNE。 */
    public static int fortune(Player player) {
        int power = power(player);
        // Example: power 350 gives 350 / 100 − 1 = 2; power 1200 would give 11 and is capped at 9.
        return power < 100 ? 0 : Math.min(MAX_FORTUNE, power / 100 - 1);
    }

    // ---- 同步 ----

    private static final Map<UUID, Integer> LAST_SENT = new ConcurrentHashMap<>();

    /** 服务端调用：power 变了才发挖掘包。 */
    public static void sync(ServerPlayer player) {
        int s = AdaptationManager.percent(AdaptationManager.data(player).get(Track.DAILY, "daily:mining"));
        // put returns the previous value, so the first sync for a player always sends.
        Integer last = LAST_SENT.put(player.m_20148_(), s);
        // The Integer is unboxed for the comparison, so equal values skip the packet.
        if (last != null && last == s) return;
        TelroraNetwork.sendMiningPower(player, s);
    }

    public static void clear(Player player) {
        // Forgetting the last value forces the next sync to send again.
        LAST_SENT.remove(player.m_20148_());
    }
}
