/*
 * Casts a burst of rays from the player's coordinates and, along each ray, tries to place shadow
 * ink in each sampled cell and the cell above it. burst turns the surface points of a 16×16×16
 * lattice into unit directions and steps along each one until its random strength runs out. Each
 * sampled cell goes to grow, which checks occupancy, a line-of-sight clip back to origin, and
 * ShadowInkBlock.growFace before scheduling decay. The placements and refusal counts come back as
 * a Report, which describe formats into a text Component.
 */
package com.telrora.skill;

import com.telrora.block.ShadowInkBlock;
import com.telrora.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class InkBurst {
    /**
     * Only surface points of the lattice become rays, so a burst casts 16³ − 14³ = 4096 − 2744 =
     * 1352 rays.
     */
    private static final int SHELL = 16;
    private static final double STEP = 0.3;
    /**
     * Strength drops by DECAY per step. With a random factor of 0.5, strength 1.0 gives five
     * samples at 0, 0.3, 0.6, 0.9 and 1.2 blocks before it goes negative.
     */
    private static final double DECAY = 0.225;
    public static final float POWER = 1.0F;
    /**
     * The cap is shared by the whole burst, not counted per ray. Once it is reached, later rays
     * still add to rays but sample nothing.
     */
    private static final int MAX_BLOCKS = 600;
    private static final Direction[] FACES = Direction.values();

    private InkBurst() {}

    public record Report(int rays, int placed, int deniedSupport, int deniedSight, int deniedOccupied) {
        public boolean ok() {
            return placed() > 0;
        }
    }

    public static Component describe(Report r) {
        return Component.m_237113_(String.format("影墨诊断：%d 根射线 → 铺成 %d 格；被拦：下面站不住 %d / 看不见爆心 %d / 那格已被占 %d",
                r.rays(), r.placed(), r.deniedSupport(), r.deniedSight(), r.deniedOccupied()));
    }

    public static Report burst(ServerLevel level, Player player) {
        double bx = player.m_20185_(), by = player.m_20186_(), bz = player.m_20189_();
        BlockPos origin = player.m_20183_();
        Vec3 heart = new Vec3(bx, by, bz);

        int rays = 0, placed = 0, denySupport = 0, denySight = 0, denyOccupied = 0;
        for (int i = 0; i < SHELL; i++)
            for (int j = 0; j < SHELL; j++)
                for (int k = 0; k < SHELL; k++) {
                    // Skips interior lattice points, keeping only those with some index at 0 or
                    // 15.
                    if (i != 0 && i != SHELL - 1 && j != 0 && j != SHELL - 1 && k != 0 && k != SHELL - 1) continue;
                    // Maps each index 0..15 onto −1..1. For example, 0 gives −1, 15 gives 1, and 5
                    // gives 5/15·2 − 1 = −1/3.
                    double dx = i / (SHELL - 1.0) * 2 - 1, dy = j / (SHELL - 1.0) * 2 - 1, dz = k / (SHELL - 1.0) * 2 - 1;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (len < 1e-6) continue;
                    // Normalising makes every step exactly STEP long, whether the ray aims at a
                    // cube corner or at a face centre.
                    dx /= len; dy /= len; dz /= len;
                    rays++;
                    float strength = POWER * (0.7F + level.f_46441_.m_188501_() * 0.6F);
                    double px = bx, py = by, pz = bz;
                    while (strength > 0 && placed < MAX_BLOCKS) {
                        BlockPos at = BlockPos.m_274561_(px, py, pz);
                        // A fresh tally collects the refusals from both cells of this step, which
                        // are then added to the burst totals.
                        int[] tally = new int[3];
                        placed += grow(level, player, heart, origin, at, tally);
                        placed += grow(level, player, heart, origin, at.m_7494_(), tally);
                        denySupport += tally[0]; denySight += tally[1]; denyOccupied += tally[2];
                        strength -= (float) DECAY;
                        px += dx * STEP; py += dy * STEP; pz += dz * STEP;
                    }
                }
        return new Report(rays, placed, denySupport, denySight, denyOccupied);
    }

    /**
     * The checks run in a fixed order and the first refusal wins. So each call either adds exactly
     * one to tally or returns 1.
     */
    private static int grow(ServerLevel level, Player player, Vec3 heart, BlockPos origin, BlockPos pos, int[] tally) {
        if (level.m_151570_(pos)) return 0;
        BlockState here = level.m_8055_(pos);
        // An existing shadow ink block counts as occupied but still gets growFaces, which extends
        // it without adding to placed.
        if (here.m_60713_(ModBlocks.SHADOW_INK.get())) {
            tally[2]++;
            growFaces(level, pos);
            return 0;
        }
        if (!here.m_60795_() && !here.m_247087_()) {
            tally[2]++;
            return 0;
        }
        // Sight is tested before support, so a cell hidden from origin never reaches growFaces.
        if (!canSee(level, player, heart, origin, pos)) {
            tally[1]++;
            return 0;
        }
        // A cell is placed only if growFace accepted at least one of the six faces.
        if (!growFaces(level, pos)) {
            tally[0]++;
            return 0;
        }
        ShadowInkBlock.scheduleDecay(level, pos);
        return 1;
    }

    /**
     * Tries every face without stopping at the first success, so all accepting faces are grown.
     */
    private static boolean growFaces(ServerLevel level, BlockPos pos) {
        boolean any = false;
        for (Direction face : FACES) {
            if (ShadowInkBlock.growFace(level, pos, face)) any = true;
        }
        return any;
    }

    /**
     * Clips from the candidate's centre toward heart, colliding with block shapes and ignoring
     * fluids. The candidate counts as visible only if the reported block equals origin.
     */
    private static boolean canSee(ServerLevel level, Player player, Vec3 heart, BlockPos origin, BlockPos candidate) {
        Vec3 from = Vec3.m_82512_(candidate);
        BlockHitResult hit = level.m_45547_(new ClipContext(from, heart, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        return hit.m_82425_().equals(origin);
    }

}
