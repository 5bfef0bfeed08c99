package com.telrora.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;

/**
 * Client side of the melt: the blocks the server just melted (packed BlockPos longs, at most
 * MeltPacket.MAX_ENTRIES) each give off a puff of smoke and a flame where they stood.
 */
public final class MeltFx {
    private MeltFx() {}

    public static void accept(long[] positions) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || positions == null) return;
        RandomSource rnd = level.m_213780_();
        for (long packed : positions) {
            BlockPos pos = BlockPos.m_122022_(packed);
            // Random spots inside the block, drifting slowly upward.
            double x = pos.m_123341_() + rnd.m_188500_();
            double y = pos.m_123342_() + rnd.m_188500_();
            double z = pos.m_123343_() + rnd.m_188500_();
            level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0.0, 0.04, 0.0);
            level.m_7106_(ParticleTypes.f_123744_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.3,
                    pos.m_123343_() + 0.5, 0.0, 0.02, 0.0);
        }
    }
}
