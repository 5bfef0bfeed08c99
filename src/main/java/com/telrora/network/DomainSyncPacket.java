/*
 * Tells the client whether the player's domain is open or closed. The flag goes to DomainCharge,
 * and a close also clears every wake in WakeHandler, with both steps running on the client work
 * queue.
 */
package com.telrora.network;

import com.telrora.client.DomainCharge;
import com.telrora.client.wave.WakeHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

// server → client: the player's domain opened or closed.
public record DomainSyncPacket(boolean open) {
    public DomainSyncPacket(FriendlyByteBuf buf) {
        this(buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(open);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            // The flag is stored before any clearing, so a close first updates DomainCharge and
            // only then drops the wakes.
            DomainCharge.setOpened(open);
            if (!open) {
                // Closed domain: drop all remaining wakes.
                WakeHandler.clearAll();
            }
        });
        context.get().setPacketHandled(true);
    }
}
