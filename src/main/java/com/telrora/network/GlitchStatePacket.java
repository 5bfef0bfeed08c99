/*
 * Sends the client a glitch-strength snapshot: a base level, a pulse flag and a scale. The client
 * always takes the scale, updates the base only when it is not negative, and fires a pulse when
 * the flag is set.
 */
package com.telrora.network;

import com.telrora.client.GlitchFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

// Server → client: a player's glitch-strength snapshot.
public record GlitchStatePacket(float base, boolean pulse, float scale) {
    /** Sentinel for base: leave the client's base unchanged. */
    public static final float NO_BASE = -1.0f;

    public GlitchStatePacket(FriendlyByteBuf buf) {
        this(buf.readFloat(), buf.readBoolean(), buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(base);
        buf.writeBoolean(pulse);
        buf.writeFloat(scale);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            // The scale is set before the base and the pulse, so a pulse in the same packet
            // already uses the new scale.
            GlitchFx.setScale(scale);
            // Any negative base, including NO_BASE, leaves the client's current base unchanged;
            // 0.0 still overwrites it.
            if (base >= 0.0f) GlitchFx.setBase(base);
            if (pulse) GlitchFx.pulse();
        });
        context.get().setPacketHandled(true);
    }
}
