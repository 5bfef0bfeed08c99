package com.telrora.network;

import com.telrora.client.MeltFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → all: packed block positions for the client melt effect.
 */
public final class MeltPacket {

    /** Decode cap: a tampered length claiming the whole int range would make
        {@code new long[n]} allocate ~17GB before a single entry is read. */
    public static final int MAX_ENTRIES = 512;

    private final long[] positions;

    public MeltPacket(long[] positions) { this.positions = positions; }

    public MeltPacket(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // The count must lie in 0..MAX_ENTRIES, and anything else throws before allocation. At
        // most 512 × 8 = 4096 bytes of positions are therefore read.
        if (n < 0 || n > MAX_ENTRIES) {
            throw new IllegalArgumentException("bad melt packet: " + n + " entries");
        }
        this.positions = new long[n];
        for (int i = 0; i < n; i++) this.positions[i] = buf.readLong();
    }

    public void encode(FriendlyByteBuf buf) {
        // The length is written without the cap, so an array over MAX_ENTRIES encodes but fails to
        // decode.
        buf.m_130130_(positions.length);
        for (long p : positions) buf.writeLong(p);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> MeltFx.accept(positions));
        c.setPacketHandled(true);
    }
}
