/*
 * Carries the player's eat speed as a whole percentage from server to client, where EatAdaptation
 * keeps it as the client value.
 */
package com.telrora.network;

import com.telrora.skill.EatAdaptation;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

// Server → client: the player's eat speed as a percentage.
public record EatSpeedPacket(int percent) {
    public EatSpeedPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(percent);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // Set directly in handle without enqueueWork.
        EatAdaptation.setClientPercent(percent);
        context.get().setPacketHandled(true);
    }
}
