/*
 * Tells the client which fluids the player can walk on, as a bit mask that LiquidWalk stores.
 */
package com.telrora.network;

import com.telrora.adapt.LiquidWalk;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

// Server → client: which fluids the player can walk on.
public record LiquidWalkPacket(int mask) {
    public LiquidWalkPacket(FriendlyByteBuf buf) {
        // The mask travels as one byte and is read back signed, so only the low 8 bits survive,
        // and 0x80 arrives as -128.
        this(buf.readByte());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(mask);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        LiquidWalk.setClient(mask);
        context.get().setPacketHandled(true);
    }
}
