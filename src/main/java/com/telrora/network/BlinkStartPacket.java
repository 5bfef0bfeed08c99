/*
 * Tells the client that a blink was approved and begins it toward the given point. The three
 * coordinates use the same x, y, z layout as the request packet, and BlinkState.begin runs on the
 * client's work queue.
 */
package com.telrora.network;

import com.telrora.client.BlinkState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

// Server → client: a blink was cast — start the client-side blink toward the target.
public record BlinkStartPacket(Vec3 target) {
    public BlinkStartPacket(FriendlyByteBuf buf) {
        this(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(target.f_82479_);
        buf.writeDouble(target.f_82480_);
        buf.writeDouble(target.f_82481_);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // The target is the point the server checked, not one the client computes again.
        context.get().enqueueWork(() -> BlinkState.begin(target));
        context.get().setPacketHandled(true);
    }
}
