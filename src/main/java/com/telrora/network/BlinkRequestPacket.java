/*
 * Handles a client's request to blink toward a point and decides on the server whether it goes
 * ahead. Checks run in a fixed order, and each failure sends the player an action-bar message and
 * stops: the teleport option, then full enderman attack adaptation, then distance. Only when all
 * three pass does it mark the player in BlinkLock, tell the client to start the blink and play a
 * sound.
 */
package com.telrora.network;

import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.TelroraOptions;
import com.telrora.adapt.Track;
import com.telrora.skill.BlinkLock;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

// Client → server: asks to blink to the given target point, gated by full
// enderman attack adaptation.
public record BlinkRequestPacket(Vec3 target) {
    /** Ticks the player is marked in BlinkLock after a blink starts. */
    private static final int GRACE_TICKS = 40;

    public BlinkRequestPacket(FriendlyByteBuf buf) {
        // Reads x, y, z in the same order encode writes them.
        this(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(target.f_82479_);
        buf.writeDouble(target.f_82480_);
        buf.writeDouble(target.f_82481_);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ctx.enqueueWork(() -> {
                // The option check comes before the adaptation gate, so a disabled ability reports
                // disabled even to a player who has not learned it.
                if (!TelroraOptions.ability(player, "teleport")) {
                    player.m_5661_(Component.m_237115_("chat.telrora.ability.disabled")
                            .m_130940_(ChatFormatting.RED), true);
                    return;
                }
                // Gate first: the blink is the learned ability.
                if (AdaptationManager.data(player).get(Track.ATTACK,
                        "entity:minecraft:enderman") < 1.0f) {
                    player.m_5661_(Component.m_237115_("chat.telrora.blink.locked")
                            .m_130940_(ChatFormatting.RED), true);
                    return;
                }
                // Re-validate the request: a blink is only for nearby points.
                if (player.m_20182_().m_82554_(target) > 50.0) {
                    player.m_5661_(Component.m_237115_("chat.telrora.blink.too_far")
                            .m_130940_(ChatFormatting.GRAY), true);
                    return;
                }
                // The lock is set before the start packet goes out, so the player is already
                // marked for 40 ticks when the client begins moving.
                BlinkLock.mark(player, GRACE_TICKS);
                TelroraNetwork.sendBlinkStart(player, target);
                // The sound plays at the player's starting position, with volume 0.6 and pitch
                // 1.5.
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6f, 1.5f);
            });
        }
        // Marked handled even when there is no sender and nothing was queued.
        ctx.setPacketHandled(true);
    }
}
