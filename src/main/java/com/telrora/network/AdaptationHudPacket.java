/*
 * Carries one adaptation panel update from server to client: resistance entries, a spin sequence
 * number, a growth flag, the ability list and a boss flag. The buffer constructor and encode must
 * read and write fields in the same order, since nothing on the wire marks where one field ends.
 * Both lists are read with a count prefix that is checked against a fixed cap before a list is
 * allocated. On receipt the packet is handed whole to WheelHud.accept on the client's work queue.
 */
package com.telrora.network;

import com.telrora.client.WheelHud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

// Server → client: one update for the adaptation panel — a resistance snapshot,
// a spin sequence number, growth state, and the player's ability list for the
// ability wheel.
public record AdaptationHudPacket(boolean wheel, List<Entry> entries,
                                  int spinSeq, boolean bodyGrow,
                                  List<Ability> abilities, boolean bossAdapted) {
    /**
     * track goes over the wire as a single byte and is read back signed, so only -128..127
     * round-trips; 200 would arrive as -56.
     */
    public record Entry(String key, int track, int percent) {}
    public record Ability(String id, boolean selected) {}

    // Wire sanity bounds: a hostile count must never reach an allocation.
    public static final int MAX_ENTRIES = 64;
    public static final int MAX_ABILITIES = 16;

    /**
     * Argument order here fixes the read order and must mirror encode: wheel, entries, spinSeq,
     * bodyGrow, abilities, bossAdapted.
     */
    public AdaptationHudPacket(FriendlyByteBuf buf) {
        this(buf.readBoolean(), readEntries(buf), buf.m_130242_(), buf.readBoolean(),
                readAbilities(buf), buf.readBoolean());
    }

    private static List<Entry> readEntries(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        // A negative or oversized count throws before ArrayList sees it, so 65 entries fails and
        // 64 is the largest accepted.
        if (size < 0 || size > MAX_ENTRIES) throw new IllegalArgumentException("bad hud entries: " + size);
        List<Entry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new Entry(buf.m_130277_(), buf.readByte(), buf.m_130242_()));
        }
        return list;
    }

    private static List<Ability> readAbilities(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        if (size < 0 || size > MAX_ABILITIES) throw new IllegalArgumentException("bad hud abilities: " + size);
        List<Ability> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new Ability(buf.m_130277_(), buf.readBoolean()));
        }
        return list;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(wheel);
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130070_(e.key());
            buf.writeByte(e.track());
            buf.m_130130_(e.percent());
        }
        buf.m_130130_(spinSeq);
        buf.writeBoolean(bodyGrow);
        buf.m_130130_(abilities.size());
        for (Ability a : abilities) {
            buf.m_130070_(a.id());
            buf.writeBoolean(a.selected());
        }
        buf.writeBoolean(bossAdapted);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // The whole record is passed along, so WheelHud sees every field from one snapshot
        // together.
        context.get().enqueueWork(() -> WheelHud.accept(this));
        context.get().setPacketHandled(true);
    }
}
