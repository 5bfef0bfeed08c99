/*
 * Keeps a per-player deadline on the level's m_46467_ counter. mark sets it, and isBlinking
 * reports whether that deadline is still ahead, dropping expired entries when they are next
 * queried.
 */
package com.telrora.skill;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * 瞬移锁定：按玩家记录锁定截止的游戏刻，到期后自动清除。
 */
public final class BlinkLock {

    /** 瞬移锁定的距离上限（格）。 */
    public static final double MAX_RANGE = 48.0D;

    private static final Map<UUID, Long> UNTIL = new ConcurrentHashMap<>();

    private BlinkLock() {}

    public static void mark(ServerPlayer player, int ticks) {
        UNTIL.put(player.m_20148_(), player.m_9236_().m_46467_() + ticks);
    }

    public static boolean isBlinking(ServerPlayer player) {
        Long until = UNTIL.get(player.m_20148_());
        if (until == null) return false;
        // Once the counter reaches the deadline the entry is removed, so mark with 0 ticks reads
        // as not blinking straight away.
        if (player.m_9236_().m_46467_() >= until) {
            UNTIL.remove(player.m_20148_());
            return false;
        }
        return true;
    }
}
