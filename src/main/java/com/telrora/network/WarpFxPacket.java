/*
 * Sends the start and end of a warp from server to client as six doubles. The handler passes the
 * whole record to WarpFx.play on the client thread.
 */
package com.telrora.network;

import com.telrora.client.WarpFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

// Server → client: play the warp FX (zoom and ghost trail) between two points.
public record WarpFxPacket(double fromX, double fromY, double fromZ,
                           double toX, double toY, double toZ) {
    public WarpFxPacket(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads must follow the write order in
        // encode: from x, y, z, then to x, y, z. Swapping either list would shift every
        // coordinate.
        this(buf.readDouble(), buf.readDouble(), buf.readDouble(),
             buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(fromX);
        buf.writeDouble(fromY);
        buf.writeDouble(fromZ);
        buf.writeDouble(toX);
        buf.writeDouble(toY);
        buf.writeDouble(toZ);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // The record itself is handed over, so WarpFx reads both points from its fields.
        context.get().enqueueWork(() -> WarpFx.play(this));
        context.get().setPacketHandled(true);
    }
}
