package com.telrora.network;

import com.telrora.skill.ShadowDive;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: whether the entity with the given id is shadow-diving.
 */
public record ShadowStatePacket(int entityId, boolean diving) {

    public ShadowStatePacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeBoolean(diving);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ShadowDive.onClientState(entityId, diving);

            // When the local player is the diver, refresh its dimensions.
            Minecraft mc = Minecraft.m_91087_();
            // f_91074_ is null when there is no local player, and this check covers that case. Ids
            // of other entities skip the refresh.
            if (mc.f_91074_ != null && mc.f_91074_.m_19879_() == entityId) {
                mc.f_91074_.m_6210_();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
