package com.telrora.network;

import com.telrora.skill.ShadowDomain;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// client → server: cast the shadow domain (or close it when open).
public record DomainRequestPacket() {
    /** Static encode/decode/handle, like DomainChargePacket. No payload. */
    public static void encode(DomainRequestPacket packet, FriendlyByteBuf buf) {
    }

    public static DomainRequestPacket decode(FriendlyByteBuf buf) {
        return new DomainRequestPacket();
    }

    public static void handle(DomainRequestPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // cast reports refusals to the player itself; a packet with no sender does nothing.
        if (player != null) {
            context.enqueueWork(() -> ShadowDomain.cast(player));
        }
        context.setPacketHandled(true);
    }
}
