/*
 * Tells the server that the player's domain charge started or stopped. Unlike the other packets,
 * it uses static encode, decode and handle methods that take the packet as an argument, and it
 * calls ShadowDomain.onCharge when a sending player is present.
 */
package com.telrora.network;

import com.telrora.skill.ShadowDomain;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// client → server: the domain charge started/stopped.
public record DomainChargePacket(boolean on) {
    public static void encode(DomainChargePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.on());
    }

    public static DomainChargePacket decode(FriendlyByteBuf buf) {
        return new DomainChargePacket(buf.readBoolean());
    }

    public static void handle(DomainChargePacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            // Called directly in handle, without enqueueWork, so onCharge runs on whatever thread
            // delivers the packet.
            ShadowDomain.onCharge(player, packet.on());
        }
        context.setPacketHandled(true);
    }
}
