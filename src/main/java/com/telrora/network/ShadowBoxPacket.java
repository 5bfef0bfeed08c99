/*
 * Carries an empty client-to-server request to open the shadow box. The handler queues
 * ShadowStorage.open for the sender on the server thread, and that method decides whether the box
 * may open.
 */
package com.telrora.network;

import com.telrora.skill.ShadowStorage;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: open the shadow box (only while diving, checked by ShadowStorage).
public record ShadowBoxPacket() {
    /**
     * Reads no bytes, matching the empty encode.
     */
    public ShadowBoxPacket(FriendlyByteBuf buf) {
        this();
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        // A packet with no sending player skips the work but is still marked handled.
        if (player != null) {
            ctx.enqueueWork(() -> ShadowStorage.open(player));
        }
        ctx.setPacketHandled(true);
    }
}
