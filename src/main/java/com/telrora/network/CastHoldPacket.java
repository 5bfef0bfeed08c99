/*
 * Forwards the start and release of a cast hold from client to server. A start calls
 * BladeAbilities.beginHold; a release passes the client's progress to releaseHold, on the server
 * work queue.
 */
package com.telrora.network;

import com.telrora.skill.BladeAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: the player started or released a cast hold — start the
// hold, or release it at `progress`.
public record CastHoldPacket(boolean start, float progress) {
    public CastHoldPacket(FriendlyByteBuf buf) {
        // progress is always on the wire, even for a start, where the handler never reads it.
        this(buf.readBoolean(), buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(start);
        buf.writeFloat(progress);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ctx.enqueueWork(() -> {
                // The release branch depends on a hold having begun earlier through a start
                // packet.
                if (start) {
                    BladeAbilities.beginHold(player);
                } else {
                    BladeAbilities.releaseHold(player, progress);
                }
            });
        }
        ctx.setPacketHandled(true);
    }
}
