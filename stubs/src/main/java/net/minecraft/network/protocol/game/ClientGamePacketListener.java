// Stand-in of Minecraft 1.20.1 (not the game): the client's game packet listener.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {}
