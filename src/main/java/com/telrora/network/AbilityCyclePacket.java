package com.telrora.network;

import com.telrora.skill.BladeAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: the player scrolled the ability wheel, move the selection by
// `delta`.
public record AbilityCyclePacket(int delta) {
    public static final int MAX_DELTA = 8;   // sanity bound on the wire value

    /**
     * readByte sign-extends, so the decoded delta is always within -128..127; encode keeps only
     * the low 8 bits, so a delta of 200 reads back as -56.
     */
    public AbilityCyclePacket(FriendlyByteBuf buf) {
        this(buf.readByte());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(delta);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ctx.enqueueWork(() -> {
                // Re-validate on the server: clamp to a sane step, ignore noise.
                int d = Math.max(-MAX_DELTA, Math.min(MAX_DELTA, delta));
                // A zero step changes nothing, so cycle is only called for a nonzero delta.
                if (d == 0) return;
                BladeAbilities.cycle(player, d);
            });
        }
        ctx.setPacketHandled(true);
    }
}
