/*
 * Each server player tick, breaks solid blocks that overlap the player's slightly inflated box,
 * stretched by this tick's movement. This needs hasSuffocationPhase, caveMode 1 and blockBreak to
 * allow it. The box is stretched by the offset from f_19854_, f_19855_ and f_19856_ and clipped to
 * cells at or above the foot level. At most 160 blocks break per tick, and each one is also passed
 * to MeltCollector.melt. A sound plays on a random share of ticks with breaks, and a debug line on
 * ticks where f_19797_ is a multiple of 20.
 */
package com.telrora.skill;

import com.telrora.TelroraMod;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.TelroraOptions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 物质穿透：已适应窒息且洞穴模式为 1 时，每 tick 破坏玩家身体本 tick 扫过、位于脚底及以上的方块。 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MaterialPhase {
    private static final double SMASH_INFLATE = 0.35;
    private static final double SMASH_INFLATE_Y = 0.05;
    /**
     * Caps the blocks broken in one tick; cells past the cap in iteration order are left for a
     * following tick.
     */
    private static final int MAX_PER_TICK = 160;

    private MaterialPhase() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;
        if (!AdaptationManager.hasSuffocationPhase(player)) return;
        if (TelroraOptions.caveMode(player) != 1) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        destroyPhasedBlocks(level, player);
    }

    private static void destroyPhasedBlocks(ServerLevel level, Player player) {
        if (!TelroraOptions.blockBreak(player)) return;
        // The 0.0001 nudge keeps a foot height of 63.99995 from flooring to 63: it gives 64.
        int footY = Mth.m_14107_(player.m_20186_() + 1.0E-4);
        AABB body = player.m_20191_().m_82377_(SMASH_INFLATE, SMASH_INFLATE_Y, SMASH_INFLATE);
        // The vertical offset is clamped at 0, so downward movement never stretches the box.
        AABB swept = body.m_82363_(
                player.m_20185_() - player.f_19854_,
                Math.max(0.0, player.m_20186_() - player.f_19855_),
                player.m_20189_() - player.f_19856_);
        // Raising the lower corner to footY keeps the 0.05 inflation from reaching the block below
        // the feet.
        BlockPos min = BlockPos.m_274561_(swept.f_82288_, Math.max(swept.f_82289_, footY), swept.f_82290_);
        BlockPos max = BlockPos.m_274561_(swept.f_82291_, swept.f_82292_, swept.f_82293_);

        // 脚下站立的方块不破坏。
        BlockPos standOn = player.m_20097_();
        boolean anyDestroyed = false;
        int done = 0;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (done >= MAX_PER_TICK) break;
            BlockPos target = pos.m_7949_();
            if (target.m_123342_() < footY) continue;
            if (target.equals(standOn)) continue;
            if (level.m_151570_(target)) continue;
            BlockState state = level.m_8055_(target);
            if (state.m_60795_() || state.m_60734_() instanceof LiquidBlock) continue;
            if (state.m_60800_(level, target) < 0.0F) continue;
            // Also skips blocks whose m_60812_ shape passes m_83281_.
            if (state.m_60812_(level, target).m_83281_()) continue;
            level.m_8767_(ParticleTypes.f_123760_, target.m_123341_() + 0.5, target.m_123342_() + 0.5,
                    target.m_123343_() + 0.5, 2, SMASH_INFLATE, SMASH_INFLATE, SMASH_INFLATE, 0.06);
            level.m_46961_(target, false);
            // Called for each broken position, after the block is removed.
            MeltCollector.melt(level, target);
            anyDestroyed = true;
            done++;
        }
        // 破坏声只随机播放一部分，降低频率。
        if (anyDestroyed && level.f_46441_.m_188501_() < 0.18F) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11852_, SoundSource.PLAYERS, 0.35F,
                    0.55F + level.f_46441_.m_188501_() * 0.2F);
        }
        // Logs only on ticks where something broke and f_19797_ is a multiple of 20.
        if (anyDestroyed && player.f_19797_ % 20 == 0)
            TelroraMod.LOGGER.debug("[telrora] material phase: footY={} boxY=[{}..{}] destroyed={} standsOn={}",
                    footY, min.m_123342_(), max.m_123342_(), done, standOn);
    }

}
