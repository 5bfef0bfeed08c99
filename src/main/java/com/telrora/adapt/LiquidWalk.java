/*
 * Tracks which liquids each player may stand on. The server computes this from daily adaptation
 * values and the diving state, and sends changes to that player's client, which keeps a single
 * mask. Each tick does two jobs: it lifts the player while in water and records that in LIFTED,
 * then recomputes the usable mask, updating SERVER and sending only when the mask changes. matches
 * answers whether a given fluid can be stood on, using currentMask on either side.
 */
package com.telrora.adapt;

import com.telrora.network.TelroraNetwork;
import com.telrora.skill.ShadowDive;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 液体行走（服务端权威）：每日适应值达标后可站在水面/岩浆面上。
 *
 * <p>服务端按玩家记录可用掩码，变化时广播给该玩家的客户端；
 * 在水中时施加升力把玩家托向液面。潜行（影潜除外）或旁观时不生效。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LiquidWalk {

    /** 解锁某种液体行走所需的每日适应值。 */
    public static final float THRESHOLD = 2.0F;

    // 掩码位
    public static final int WATER = 1;
    /**
     * The bits combine, so both liquids give 3.
     */
    public static final int LAVA = 2;

    /** 升力——向上速度不足时钳到此值，而非叠加。 */
    private static final double RISE_SPEED = 0.18;

    /** 服务端：各玩家当前可用的掩码。 */
    private static final Map<UUID, Integer> SERVER = new ConcurrentHashMap<>();

    /** 服务端：当前正被升力托起的玩家。 */
    private static final Set<UUID> LIFTED = ConcurrentHashMap.newKeySet();

    /** 客户端：服务端最近广播的掩码。 */
    private static volatile int clientMask = 0;

    private LiquidWalk() {}

    /** 当前掩码：服务端查表；客户端只对本地玩家生效。 */
    public static int currentMask(Player player) {
        if (player.m_9236_().f_46443_) {
            // On the client only the player passing m_7578_ gets the broadcast mask; every other
            // player there reads 0.
            return player.m_7578_() ? clientMask : 0;
        }
        return SERVER.getOrDefault(player.m_20148_(), 0);
    }

    /** 该流体对该玩家是否可站立。 */
    public static boolean matches(Player player, FluidState state) {
        if (state.m_76178_()) {
            return false;
        }
        int mask = currentMask(player);
        if (mask == 0) {
            return false;
        }
        // Water is checked before lava. A fluid with neither tag returns false.
        if (state.m_205070_(FluidTags.f_13131_)) {
            return (mask & WATER) != 0;
        }
        if (state.m_205070_(FluidTags.f_13132_)) {
            return (mask & LAVA) != 0;
        }
        return false;
    }

    /** 服务端：该玩家是否正被升力托向液面。 */
    public static boolean risingToSurface(Player player) {
        return LIFTED.contains(player.m_20148_());
    }

    /** 潜行时不生效（影潜中除外）。 */
    private static boolean crouchBlocks(Player player) {
        return player.m_6144_() && !ShadowDive.diving(player);
    }

    /**
     * 服务端每 tick：在水中时施加升力，并在可用掩码变化时同步给客户端。
     */
    public static void tick(Player player, AdaptationData data) {
        if (!(player instanceof ServerPlayer server)) {
            return;
        }
        // Diving adds WATER even without the daily value.
        int mask = unlockedMask(data);
        // 影潜中总可在水面行走
        if (ShadowDive.diving(player)) {
            mask |= WATER;
        }
        // Any unlocked bit, lava included, enables the lift while the player is in water.
        boolean lifting = mask != 0
                && !crouchBlocks(player)
                && !player.m_5833_()
                && player.m_20069_();
        if (lifting) {
            Vec3 motion = player.m_20184_();
            // This clamps rather than adds. For example, an upward speed of 0.05 becomes 0.18,
            // while 0.3 is left alone.
            if (motion.f_82480_ < RISE_SPEED) {   // 只加不减
                player.m_20334_(motion.f_82479_, RISE_SPEED, motion.f_82481_);
            }
            player.m_183634_();
            LIFTED.add(player.m_20148_());
        } else {
            LIFTED.remove(player.m_20148_());
        }

        // Eyes inside a liquid remove that bit. For example, unlocked 3 with eyes in water gives
        // 2.
        int active = usableMask(player, mask);
        int had = SERVER.getOrDefault(player.m_20148_(), 0);
        // Only a change is stored and sent. Storing no entry for 0 keeps getOrDefault returning 0.
        if (active == had) {
            return;
        }
        if (active == 0) {
            SERVER.remove(player.m_20148_());
        } else {
            SERVER.put(player.m_20148_(), active);
        }
        // The mask is at most 3, so the byte cast keeps it intact.
        TelroraNetwork.sendLiquidWalk(server, (byte) active);
    }

    /** 客户端接收广播。 */
    public static void setClient(int mask) {
        // volatile, because the mask is written when a packet arrives and read by currentMask.
        clientMask = mask;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the server-side maps are cleared; clientMask is left unchanged.
        UUID id = event.getEntity().m_20148_();
        SERVER.remove(id);
        LIFTED.remove(id);
    }

    /** 已解锁的液体：每日适应值达到门槛。 */
    private static int unlockedMask(AdaptationData data) {
        int mask = 0;
        // The threshold is inclusive, so a daily value of exactly 2.0 unlocks.
        if (data.get(Track.DAILY, "daily:water") >= THRESHOLD) {
            mask |= WATER;
        }
        if (data.get(Track.DAILY, "daily:lava") >= THRESHOLD) {
            mask |= LAVA;
        }
        return mask;
    }

    /** 本刻可用的掩码：旁观或潜行时为 0；眼睛没入某液体时不能站在该液体上。 */
    private static int usableMask(Player player, int unlocked) {
        // A spectator, or a player crouching while not diving, gets 0 even with liquids unlocked.
        if (unlocked == 0 || player.m_5833_() || crouchBlocks(player)) {
            return 0;
        }
        int mask = unlocked;
        if (player.m_204029_(FluidTags.f_13131_)) {
            mask &= ~WATER;
        }
        if (player.m_204029_(FluidTags.f_13132_)) {
            mask &= ~LAVA;
        }
        return mask;
    }

}
