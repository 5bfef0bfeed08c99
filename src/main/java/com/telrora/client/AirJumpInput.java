package com.telrora.client;

import com.telrora.adapt.AirJump;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side air jumps. With at least two {@link AirJump} tiers, pressing jump in mid-air gives
 * another jump, up to {@code tiers - 1} of them before the player touches ground, water or a
 * climbable block again (or starts flying).
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AirJumpInput {
    /** Vanilla's jump impulse — the same kick a ground jump imparts. */
    private static final float JUMP_POWER = 0.42f;

    /**
     * Static state: there is only one local player to track.
     */
    private static boolean wasJumping;
    private static int usedAirJumps;

    private AirJumpInput() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // START phase, so the new velocity is in place before the player's own update this tick.
        if (event.phase != TickEvent.Phase.START || !(event.player instanceof LocalPlayer player)) {
            return;
        }
        if (Minecraft.m_91087_().f_91074_ != player) {
            return; // only the local player
        }
        tick(player);
    }

    private static void tick(LocalPlayer player) {
        boolean jumping = Minecraft.m_91087_().f_91066_.f_92089_.m_90857_();
        // Only the press edge counts; holding the key does not repeat the jump.
        boolean justPressed = jumping && !wasJumping;
        // Updated before any early return. Otherwise a key held since leaving the ground would
        // read as a fresh press in mid-air.
        wasJumping = jumping;

        int tiers = AirJump.clientTiers();
        // With fewer than two tiers there are no air jumps. The counter stays at zero.
        if (tiers < 2) {
            usedAirJumps = 0;
            return;
        }
        if (player.m_20096_() || player.m_20069_() || player.m_6147_() || player.m_150110_().f_35935_) {
            usedAirJumps = 0; // grounded, swimming, climbing or flying: the air jumps refill
            return;
        }
        if (!justPressed) {
            return;
        }
        // The press edge is already consumed here, so a press made in a screen is never replayed
        // later.
        if (Minecraft.m_91087_().f_91080_ != null) {
            return; // not while a screen (inventory, chat) owns the keyboard
        }
        // With 3 tiers, two air jumps: usedAirJumps goes 0, 1, 2 and the third press is refused.
        if (usedAirJumps >= tiers - 1) {
            return; // all air jumps spent
        }

        usedAirJumps++;
        Vec3 vel = player.m_20184_();
        // Horizontal speed is kept. Vertical speed is replaced, not added to, so a jump while
        // falling fast still rises by the full impulse.
        player.m_20334_(vel.f_82479_, JUMP_POWER, vel.f_82481_);
        player.f_19812_ = true;

        spawnEffects(player, usedAirJumps);
    }

    /**
     * Client-side particles and sound for an air jump; the pitch rises with each further jump.
     */
    private static void spawnEffects(LocalPlayer player, int index) {
        Level level = player.m_9236_();
        RandomSource random = player.m_217043_();
        for (int i = 0; i < 10; i++) {
            level.m_7106_(ParticleTypes.f_123796_,
                player.m_20185_() + (random.m_188500_() - 0.5) * 0.8,
                player.m_20186_() + 0.05,
                player.m_20189_() + (random.m_188500_() - 0.5) * 0.8,
                0.0, -0.03, 0.0);
        }
        for (int i = 0; i < 5; i++) {
            level.m_7106_(ParticleTypes.f_123810_,
                player.m_20185_() + (random.m_188500_() - 0.5) * 0.7,
                player.m_20186_() + random.m_188500_() * 0.6,
                player.m_20189_() + (random.m_188500_() - 0.5) * 0.7,
                0.0, 0.02, 0.0);
        }
        // Pitch example: the first air jump plays at 1.2, the second at 1.32, the third at 1.44.
        level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12230_, SoundSource.PLAYERS, 0.65f, 1.2f + 0.12f * (index - 1), false);
    }
}
