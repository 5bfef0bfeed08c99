// Stand-in of Minecraft 1.20.1 (not the game): the server side of a player's connection.
package net.minecraft.server.network;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.AABB;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    /** player */
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
    }

    /** getPlayer */
    public ServerPlayer m_142253_() { return f_9743_; }
    public MinecraftServer standInServer() { return server; }

    /** isPlayerCollidingWithAnythingNew: whether the box moved by dx, dy, dz meets a block with a collision box the box did not meet. */
    private boolean m_288208_(LevelReader level, AABB box, double dx, double dy, double dz) {
        AABB moved = box.m_82386_(dx, dy, dz);
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(moved.f_82288_, moved.f_82289_, moved.f_82290_), BlockPos.m_274561_(moved.f_82291_, moved.f_82292_, moved.f_82293_)))
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_() && !box.m_82381_(new AABB(p))) return true;
        return false;
    }
}
