/*
 * Sends the client the entity ids the player can sense, split into hostile, passive, player and
 * elite lists. Each list is written as a count followed by that many ids, and the four lists go in
 * one fixed order that the decoder reads back the same way. On the client the lists replace the
 * state in ClientDarkSight.
 */
package com.telrora.network;

import com.telrora.client.ClientDarkSight;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → client: entity ids the player can sense, grouped by kind.
public record DarkSightPacket(
        List<Integer> hostile, List<Integer> passive,
        List<Integer> players, List<Integer> elite) {

    public DarkSightPacket(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, which makes the read order hostile,
        // passive, players, elite, matching encode.
        this(readIds(buf), readIds(buf), readIds(buf), readIds(buf));
    }

    private static List<Integer> readIds(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // The count read from the wire sets the initial list capacity; an empty list is sent as a
        // single zero count.
        List<Integer> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.m_130242_());
        }
        return ids;
    }

    private static void writeIds(FriendlyByteBuf buf, List<Integer> ids) {
        // The size goes first so readIds knows how many ids follow.
        buf.m_130130_(ids.size());
        for (int id : ids) {
            buf.m_130130_(id);
        }
    }

    public void encode(FriendlyByteBuf buf) {
        writeIds(buf, hostile);
        writeIds(buf, passive);
        writeIds(buf, players);
        writeIds(buf, elite);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Queued first, then limited to the client dist, so ClientDarkSight.set runs on the main
        // client thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientDarkSight.set(hostile, passive, players, elite)));
        ctx.setPacketHandled(true);
    }
}
