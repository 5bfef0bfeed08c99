package com.telrora.network;

import com.telrora.skill.ShadowDomain;
import com.telrora.skill.SignatureAttack;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: the player swung — fire the slash burst and the domain's sure hit.
public record SlashRequestPacket() {
    /** No payload: the packet itself is the request. */
    public SlashRequestPacket(FriendlyByteBuf buf) {
        this();
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ctx.enqueueWork(() -> {
                // Each checks its own unlock and state, so both simply get every swing.
                SignatureAttack.trySwingSlash(player);
                ShadowDomain.sureHitOnSwing(player);
            });
        }
        ctx.setPacketHandled(true);
    }
}
