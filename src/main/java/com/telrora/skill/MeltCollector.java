/*
 * Collects block positions to melt during a server tick and sends them as a single packet through
 * broadcastMelt when the tick ends. melt stores packed positions in an insertion-ordered set that
 * accepts only the level of the batch's first position and stops at PENDING_MAX. flush copies or
 * evenly samples them down to FLUSH_MAX, then clears the set and the level. The state is static,
 * and nothing synchronizes it.
 */
package com.telrora.skill;

import com.telrora.TelroraMod;
import com.telrora.network.TelroraNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 融化表现的批处理：服务端累积要融化的方块坐标，
 * 每个服务端 tick 结束时合成一包经 {@link TelroraNetwork#broadcastMelt} 下发；超过 FLUSH_MAX 则均匀下采样。
 */
@Mod.EventBusSubscriber(modid = "telrora")
public final class MeltCollector {
    private MeltCollector() {
    }

    /** 单包最多坐标数：512 个 long ≈ 4KB。 */
    private static final int FLUSH_MAX = 512;
    /** 兜底：累积达到这么多就丢新坐标。 */
    private static final int PENDING_MAX = 6000;
    /**
     * Insertion order makes the sampling spread evenly over the order in which positions arrived.
     */
    private static final Set<Long> PENDING = new LinkedHashSet<>();
    private static ServerLevel pendingLevel;

    /** 记下一个要融化的方块（集合自动去重）；已满或来自另一维度则丢弃。 */
    public static void melt(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null || PENDING.size() >= PENDING_MAX) return;
        // The first position of an empty batch fixes its level; later positions are compared by
        // reference.
        if (PENDING.isEmpty()) pendingLevel = level;
        else if (pendingLevel != level) return; // 本 tick 已在另一维度累积，丢弃
        PENDING.add(pos.m_121878_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) flush();
    }

    private static void flush() {
        if (PENDING.isEmpty()) return;
        int n = PENDING.size();
        long[] out;
        if (n <= FLUSH_MAX) {
            out = new long[n];
            int i = 0;
            for (long p : PENDING) out[i++] = p;
        } else {
            // 超上限：均匀下采样 —— 整片仍融化完（视觉更稀），包却安全
            List<Long> all = new ArrayList<>(PENDING);
            out = new long[FLUSH_MAX];
            // Example: n = 1024 takes every second entry; n = 600 takes entry i × 600 / 512,
            // truncated.
            for (int i = 0; i < FLUSH_MAX; i++) out[i] = all.get((int) ((long) i * n / FLUSH_MAX));
            TelroraMod.LOGGER.debug("[telrora] melt downsampled {} -> {}", n, FLUSH_MAX);
        }
        PENDING.clear();
        // Resetting the level lets the next tick collect from any dimension.
        pendingLevel = null;
        TelroraNetwork.broadcastMelt(out);
    }
}
