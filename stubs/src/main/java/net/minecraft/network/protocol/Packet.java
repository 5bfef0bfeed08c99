// Stand-in of Minecraft 1.20.1 (not the game): a game packet for a listener type.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {}
