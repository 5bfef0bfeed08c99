// Stand-in of Minecraft 1.20.1 (not the game): the server side of a player's connection.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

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
}
