/*
 * Carries an empty client-to-server request. The handler looks up the sending player and queues
 * BladeAbilities.cast for them on the server thread.
 */
package com.telrora.network;

import com.telrora.skill.BladeAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: cast the selected ability.
public record CastRequestPacket() {
    /**
     * Reads nothing, which keeps decoding in step with the empty encode below.
     */
    public CastRequestPacket(FriendlyByteBuf buf) {
        this();
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            // The cast is queued rather than run here, because network handlers run off the
            // server's main thread.
            ctx.enqueueWork(() -> BladeAbilities.cast(player));
        }
        ctx.setPacketHandled(true);
    }
}
