/*
 * Carries an empty client-to-server trigger for time slow. The handler queues TimeSlow.cast for
 * the sender on the server thread.
 */
package com.telrora.network;

import com.telrora.skill.TimeSlow;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: the time-slow key was pressed.
public record TimeSlowCastPacket() {
    /**
     * Consumes no bytes, so it stays in step with the empty encode.
     */
    public TimeSlowCastPacket(FriendlyByteBuf buf) {
        this();
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        // With no server player behind the packet, nothing is cast, but the packet is still marked
        // handled.
        if (player != null) {
            // TimeSlow.cast checks the option and the gate itself.
            ctx.enqueueWork(() -> TimeSlow.cast(player));
        }
        ctx.setPacketHandled(true);
    }
}
