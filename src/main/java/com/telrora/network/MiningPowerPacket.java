/*
 * Mirrors one int percent from server to client: encode writes it, the decoding constructor reads
 * it back, and handle passes it to MiningAdaptation.setClient.
 */
package com.telrora.network;

import com.telrora.skill.MiningAdaptation;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: the mining-speed percent, mirrored on the client. */
public record MiningPowerPacket(int percent) {

    public MiningPowerPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(percent);
    }

    /**
     * There is no enqueueWork here because the registration uses consumerMainThread, which already
     * runs this on the main thread.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        MiningAdaptation.setClient(percent);
        ctx.get().setPacketHandled(true);
    }
}
