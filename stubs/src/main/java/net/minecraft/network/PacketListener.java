// Stand-in of Minecraft 1.20.1 (not the game): handles packets of one protocol side.
package net.minecraft.network;

public interface PacketListener {}
