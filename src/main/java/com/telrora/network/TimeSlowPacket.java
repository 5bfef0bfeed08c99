/*
 * Carries a time-slow on/off state from server to client, with its center, an optional owner UUID
 * and a dimension name. handle turns the name into a resource key and passes everything to
 * TimeSlow.set.
 */
package com.telrora.network;

import com.telrora.skill.TimeSlow;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: toggle time-slow FX. */
public record TimeSlowPacket(boolean active, Vec3 center, @Nullable UUID owner, String dimension) {

    public TimeSlowPacket(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the three doubles fill x, y and z in the order
        // encode wrote them.
        this(buf.readBoolean(),
             new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
             buf.readBoolean() ? buf.m_130259_() : null,
             buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.writeDouble(center.f_82479_);
        buf.writeDouble(center.f_82480_);
        buf.writeDouble(center.f_82481_);
        // The owner is preceded by a presence flag: a null owner is sent as a single false, and
        // the decoder reads a UUID only after true.
        buf.writeBoolean(owner != null);
        if (owner != null) buf.m_130077_(owner);
        buf.m_130070_(dimension);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // new ResourceLocation throws if dimension is not a valid resource location string.
        ctx.get().enqueueWork(() -> TimeSlow.set(active, center, owner,
                ResourceKey.m_135785_(Registries.f_256858_,
                        new ResourceLocation(dimension))));
        ctx.get().setPacketHandled(true);
    }
}
