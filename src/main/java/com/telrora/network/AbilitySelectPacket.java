package com.telrora.network;

import com.telrora.skill.BladeAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: the player picked `slot` on the ability wheel.
public record AbilitySelectPacket(int slot) {
    public AbilitySelectPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(slot);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            // selectSlot re-validates the slot and ignores one outside the wheel.
            ctx.enqueueWork(() -> BladeAbilities.selectSlot(player, slot));
        }
        ctx.setPacketHandled(true);
    }
}
