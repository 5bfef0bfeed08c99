/*
 * Carries the number of extra-jump tiers the player has earned from server to client, where
 * AirJump stores it.
 */
package com.telrora.network;

import com.telrora.adapt.AirJump;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

// Server → client: the player's earned extra-jump tier count.
public record JumpTierPacket(int tiers) {
    public JumpTierPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(tiers);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // Applied directly in handle, not queued through enqueueWork.
        AirJump.setClient(tiers);
        context.get().setPacketHandled(true);
    }
}
