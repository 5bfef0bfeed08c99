/*
 * Serializes a panel snapshot from server to client: the entry list, cave mode, disabled ids,
 * glitch level and four flags. encode and the decoding constructor share one fixed field order. On
 * arrival, handle first applies the glitch scale picked by glitchLevel, then passes the whole
 * record to TelroraPanel.accept.
 */
package com.telrora.network;

import com.telrora.adapt.TelroraOptions;
import com.telrora.client.GlitchFx;
import com.telrora.client.TelroraPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server → client snapshot for the Telrora panel. */
public record PanelDataPacket(
        List<PanelDataPacket.Entry> entries,
        int caveMode,
        List<String> disabled,
        int glitchLevel,
        boolean noDecay,
        boolean landBreak,
        boolean bodyGrow,
        boolean shadowBanish) {

    /** Upper bound for the initial capacity of the decoded entry list. */
    public static final int MAX_ENTRIES = 240;

    /**
     * track travels as a single byte, so only values in -128..127 come back unchanged; 200 would
     * decode as -56.
     */
    public record Entry(String key, int track, int percent) {}

    public PanelDataPacket(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, which keeps the reads in the same order
        // that encode writes the fields.
        this(
                readEntries(buf),
                buf.m_130242_(),
                readStrings(buf),
                buf.m_130242_(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean());
    }

    private static List<Entry> readEntries(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        // Only the initial capacity is capped at 240; a larger count still reads every entry and
        // the list just grows. A negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        List<Entry> list = new ArrayList<>(Math.min(size, MAX_ENTRIES));
        for (int i = 0; i < size; i++) {
            list.add(new Entry(buf.m_130277_(), buf.readByte(), buf.m_130242_()));
        }
        return list;
    }

    private static List<String> readStrings(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(buf.m_130277_());
        return list;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (Entry entry : entries) {
            buf.m_130070_(entry.key());
            buf.writeByte(entry.track());
            buf.m_130130_(entry.percent());
        }
        buf.m_130130_(caveMode);
        buf.m_130130_(disabled.size());
        for (String id : disabled) buf.m_130070_(id);
        buf.m_130130_(glitchLevel);
        buf.writeBoolean(noDecay);
        buf.writeBoolean(landBreak);
        buf.writeBoolean(bodyGrow);
        buf.writeBoolean(shadowBanish);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // An index outside GLITCH_SCALES leaves the current scale as it was, but the panel is
            // still updated below.
            if (glitchLevel >= 0 && glitchLevel < TelroraOptions.GLITCH_SCALES.length) {
                GlitchFx.setScale(TelroraOptions.GLITCH_SCALES[glitchLevel]);
            }
            TelroraPanel.accept(this);
        });
        ctx.get().setPacketHandled(true);
    }
}
