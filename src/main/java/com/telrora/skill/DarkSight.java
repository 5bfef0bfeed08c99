/*
 * Sends each player a packet of nearby living entities sorted into four lists, with a search
 * radius set by a progress value. update builds the packet, using an empty one below the
 * threshold. It sends the packet only when it differs from the one kept for that player in
 * LAST_SENT. forget drops that entry so the next update sends again.
 */
package com.telrora.skill;

import com.telrora.network.DarkSightPacket;
import com.telrora.network.TelroraNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * 黑暗视野：进度达到阈值后，把周围生物按精英（最大生命 ≥ ELITE_HP）、玩家、敌对、其他分类发给客户端高亮。
 * 搜索半径随进度线性增长，从 8 格起，上限 40 格。
 */
public final class DarkSight {

    private DarkSight() {}

    /** 进度达到 2 起生效。 */
    private static final float THRESHOLD = 2.0F;
    private static final double BASE_RANGE = 8.0;
    private static final double MAX_RANGE = 40.0;
    /** 精英判定的最大生命值门槛。 */
    private static final float ELITE_HP = 100.0F;

    private static final DarkSightPacket EMPTY = new DarkSightPacket(List.of(), List.of(), List.of(), List.of());
    private static final Map<UUID, DarkSightPacket> LAST_SENT = new ConcurrentHashMap<>();

    /** 周期入口：未过线发空包，只在分类结果变动时才发包。 */
    public static void update(ServerPlayer player, float progress) {
        DarkSightPacket packet = progress < THRESHOLD ? EMPTY : scan(player, progress);
        UUID id = player.m_20148_();
        // With no stored packet the comparison is false, so a player's first update sends.
        if (packet.equals(LAST_SENT.get(id))) return;
        LAST_SENT.put(id, packet);
        TelroraNetwork.sendDarkSight(player, packet);
    }

    private static DarkSightPacket scan(ServerPlayer player, float progress) {
        // Range grows 4 blocks per progress point: progress 5 gives 8 * 2.5 = 20, and progress 12
        // would give 48 but is clamped to 40.
        double range = Math.min(MAX_RANGE, BASE_RANGE * (progress / THRESHOLD));
        AABB box = player.m_20191_().m_82400_(range);
        List<Integer> hostile = new ArrayList<>();
        List<Integer> passive = new ArrayList<>();
        List<Integer> players = new ArrayList<>();
        List<Integer> elite = new ArrayList<>();
        for (LivingEntity other : player.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != player && e.m_6084_())) {
            // Elite is tested first, so a player or hostile with m_21233_ of at least 100 goes
            // only into the elite list.
            if (other.m_21233_() >= ELITE_HP) {
                elite.add(other.m_19879_());
            } else if (other instanceof Player) {
                players.add(other.m_19879_());
            } else if (other instanceof Enemy) {
                hostile.add(other.m_19879_());
            } else {
                passive.add(other.m_19879_());
            }
        }
        return new DarkSightPacket(hostile, passive, players, elite);
    }

    public static void forget(UUID player) {
        LAST_SENT.remove(player);
    }

    /** 当前搜索半径；未过线返回 0。 */
    public static double rangeOf(float progress) {
        if (progress < THRESHOLD) return 0;
        // Same formula as scan; the two must change together.
        return Math.min(MAX_RANGE, BASE_RANGE * (progress / THRESHOLD));
    }
}
