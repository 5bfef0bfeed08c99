/*
 * Toggles the sprint ghost trail from the server. One boolean is written and read back, and the
 * handler applies it to GhostTrail on the client thread.
 */
package com.telrora.network;

import com.telrora.client.GhostTrail;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

// Server → client: turn the sprint ghost trail on or off.
public record SprintGhostPacket(boolean on) {
    public SprintGhostPacket(FriendlyByteBuf buf) {
        this(buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(on);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // There is no sender check: this runs on the receiving client, where the flag is just
        // applied.
        context.get().enqueueWork(() -> GhostTrail.setEnabled(on));
        context.get().setPacketHandled(true);
    }
}
