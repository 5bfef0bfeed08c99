/*
 * Plays a burst of effects around a player, but only on a server level. It plays three sounds and
 * a particle cloud at the body's midpoint, applies a short m_7292_ effect to the player, and
 * spawns three firework rockets in a ring. Each rocket gets its own item stack, built by
 * fireworkStack.
 */
package com.telrora.handler;

import com.telrora.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class WheelCeremony {
    private static final int DARKNESS_TICKS = 30;
    private static final int FIREWORKS = 3;
    private static final double FIREWORK_RADIUS = 1.8;
    private static final int[] FIREWORK_COLORS = {0xFFC83C, 0xFF8A2C, 0xFFF3C4};

    private WheelCeremony() {}

    public static void play(final Player player) {
        // Only a ServerLevel proceeds; on any other level nothing happens.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        final double x = player.m_20185_();
        // The midpoint is m_20186_ plus half of m_20206_; sounds, particles and rockets all use
        // this point.
        final double y = player.m_20186_() + player.m_20206_() * 0.5;
        final double z = player.m_20189_();

        level.m_6263_(null, x, y, z, SoundEvents.f_11668_, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.m_6263_(null, x, y, z, SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.m_6263_(null, x, y, z, ModSounds.WHEEL.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

        level.m_8767_(ParticleTypes.f_123767_, x, y, z, 60, 0.6, 0.9, 0.6, 0.35);
        // The effect lasts DARKNESS_TICKS, which is 30 ticks, at amplifier 0.
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_216964_, DARKNESS_TICKS, 0, false, false, false));

        // Rockets evenly spaced on a circle around the player
        for (int i = 0; i < FIREWORKS; i++) {
            // Angles step by a third of a turn. With radius 1.8, i = 1 gives 2π/3, which places
            // the rocket at x − 0.9 and z + about 1.56, and 0.4 above the midpoint.
            final double angle = 2.0 * Math.PI * i / FIREWORKS;
            final FireworkRocketEntity firework = new FireworkRocketEntity(level,
                    x + Math.cos(angle) * FIREWORK_RADIUS, y + 0.4,
                    z + Math.sin(angle) * FIREWORK_RADIUS, fireworkStack());
            level.m_7967_(firework);
        }
    }

    /**
     * Builds a rocket whose Fireworks compound sets Flight to 1 and holds a single LARGE_BALL
     * explosion with FIREWORK_COLORS, trail and flicker. A new stack is built per call, so rockets
     * share no item.
     */
    private static ItemStack fireworkStack() {
        final ItemStack stack = new ItemStack(Items.f_42688_);
        final CompoundTag fireworks = stack.m_41698_("Fireworks");
        fireworks.m_128344_("Flight", (byte) 1);
        final CompoundTag star = new CompoundTag();
        star.m_128344_("Type", (byte) FireworkRocketItem.Shape.LARGE_BALL.m_41236_());
        star.m_128385_("Colors", FIREWORK_COLORS);
        star.m_128379_("Trail", true);
        star.m_128379_("Flicker", true);
        final ListTag explosions = new ListTag();
        explosions.add(star);
        fireworks.m_128365_("Explosions", explosions);
        return stack;
    }
}
