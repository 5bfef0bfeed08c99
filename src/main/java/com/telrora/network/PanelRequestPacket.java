/*
 * Sends one panel action from client to server as an action code, a key string and an int value.
 * On the server, handle forwards the record and its sending player to PanelServer.handle on the
 * main thread.
 */
package com.telrora.network;

import com.telrora.adapt.PanelServer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: a panel action. */
public record PanelRequestPacket(int action, String key, int value) {

    /**
     * These codes cross the wire as plain ints, so renumbering one needs a VERSION change in
     * TelroraNetwork.
     */
    public static final int ACTION_REFRESH = 0;
    public static final int ACTION_SET_CAVE = 1;
    public static final int ACTION_TOGGLE_ABILITY = 2;
    public static final int ACTION_SET_GLITCH = 3;
    public static final int ACTION_TOGGLE_NO_DECAY = 4;
    public static final int ACTION_TOGGLE_LAND_BREAK = 5;
    public static final int ACTION_TOGGLE_BODY_GROW = 6;
    public static final int ACTION_TOGGLE_SHADOW_BANISH = 7;

    /**
     * For actions that need no argument; key becomes empty and value 0.
     */
    public PanelRequestPacket(int action) {
        this(action, "", 0);
    }

    public PanelRequestPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130277_(), buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        // A null key is sent as an empty string, so the decoded key is never null.
        buf.m_130070_(key == null ? "" : key);
        buf.m_130130_(value);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // With no sending player the request is dropped, but it is still marked handled.
        if (player != null) {
            context.enqueueWork(() -> PanelServer.handle(player, this));
        }
        context.setPacketHandled(true);
    }
}
