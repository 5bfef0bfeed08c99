package com.telrora.network;

import com.telrora.skill.ShadowDive;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: release a charged launch out of the shadow dive.
public record LaunchPacket(float charge) {
    public LaunchPacket(FriendlyByteBuf buf) {
        this(buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(charge);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            // onLaunchRequest drops non-finite charges and clamps the rest.
            ctx.enqueueWork(() -> ShadowDive.onLaunchRequest(player, charge));
        }
        ctx.setPacketHandled(true);
    }
}
