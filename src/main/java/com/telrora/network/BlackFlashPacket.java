/*
 * Sets the client's black flash zone for the current cast from a center and width sent by the
 * server. The two floats are read and written in the same order, and handle forwards them to
 * CastCharge.setZone only when running on the client.
 */
package com.telrora.network;

import com.telrora.client.CastCharge;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → client: set this cast's black flash zone (center + width).
public record BlackFlashPacket(float center, float width) {
    public BlackFlashPacket(FriendlyByteBuf buf) {
        this(buf.readFloat(), buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(center);
        buf.writeFloat(width);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // Copies the fields into locals so the nested lambda for DistExecutor captures plain
        // floats.
        float center = this.center, width = this.width;
        // Runs immediately inside handle rather than through enqueueWork.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CastCharge.setZone(center, width));
        context.get().setPacketHandled(true);
    }
}
