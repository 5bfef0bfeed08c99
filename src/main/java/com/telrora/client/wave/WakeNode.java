package com.telrora.client.wave;

import com.telrora.registry.ModBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FluidState;

/**
 * One block of wake surface: a res×res height field (res = WaveConfig.RESOLUTION at creation) run
 * by the 2D wave equation, with a one-pixel ring filled from the four neighbours so waves cross
 * block edges. A node ages each tick, fades, and dies after WaveConfig.NODE_MAX_AGE ticks; a fresh
 * impulse on the same block renews it.
 */
public class WakeNode {
    public final int x, y, z;
    /** Surface height inside the block, set by WakeHandler.insert. */
    public float yOffset;
    final int res;
    /** Heights now, one tick ago, and the scratch layer the next tick is computed into. */
    private final float[][][] u;
    /** Impulses added to the surface on the next tick. */
    private final float[][] impulse;
    WakeNode north, east, south, west;
    private int age;
    /** How many blocks further the wake may still spread from here. */
    private int floodLevel;

    WakeNode(int x, int y, int z, int floodLevel) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.floodLevel = floodLevel;
        this.res = WaveConfig.RESOLUTION;
        this.u = new float[3][res + 2][res + 2];
        this.impulse = new float[res + 2][res + 2];
    }

    /** Same surfaces the spawner accepts: shadow ink, or a source fluid. */
    public boolean validPos(ClientLevel level) {
        BlockPos pos = blockPos();
        if (level.m_8055_(pos).m_60713_(ModBlocks.SHADOW_INK.get())) return true;
        FluidState fs = level.m_6425_(pos);
        return !fs.m_76178_() && fs.m_76170_();
    }

    public BlockPos blockPos() {
        return new BlockPos(x, y, z);
    }

    /** Surface height at pixel (px, pz) of this block. */
    float height(int px, int pz) {
        return u[0][pz + 1][px + 1];
    }

    /** 1 when fresh, 0 at NODE_MAX_AGE. */
    float fade() {
        return Math.max(0f, 1f - (float) age / WaveConfig.NODE_MAX_AGE);
    }

    /** A second node for this block: its impulses join ours and the node starts over. */
    void absorb(WakeNode other) {
        if (other.res != res) return;
        for (int i = 0; i < res + 2; i++)
            for (int j = 0; j < res + 2; j++) impulse[i][j] = Math.max(impulse[i][j], other.impulse[i][j]);
        age = 0;
        floodLevel = Math.max(floodLevel, other.floodLevel);
    }

    /**
     * Ages the node; false once it is dead (too old, or the resolution changed). Queued impulses
     * land on the surface here, and after FLOOD_FILL_TICK_DELAY ticks the wake spreads to missing
     * neighbours through the handler, which drops those off the surface.
     */
    boolean age(WakeHandler handler) {
        if (++age > WaveConfig.NODE_MAX_AGE || res != WaveConfig.RESOLUTION) return false;
        for (int i = 1; i <= res; i++)
            for (int j = 1; j <= res; j++) {
                u[0][i][j] += impulse[i][j];
                impulse[i][j] = 0f;
            }
        if (floodLevel > 0 && age >= WaveConfig.FLOOD_FILL_TICK_DELAY) {
            if (north == null) handler.insert(new WakeNode(x, y, z - 1, floodLevel - 1));
            if (south == null) handler.insert(new WakeNode(x, y, z + 1, floodLevel - 1));
            if (west == null) handler.insert(new WakeNode(x - 1, y, z, floodLevel - 1));
            if (east == null) handler.insert(new WakeNode(x + 1, y, z, floodLevel - 1));
            floodLevel = 0;
        }
        return true;
    }

    /**
     * Computes the next surface into the scratch layer. Reads only the neighbours' current layer,
     * so every node steps before any commits.
     */
    void step() {
        float[][] cur = u[0], prev = u[1], next = u[2];
        for (int i = 1; i <= res; i++) {
            // Open edge where there is no neighbour: waves leave instead of bouncing back.
            cur[0][i] = edge(north) ? north.u[0][res][i] : 0f;
            cur[res + 1][i] = edge(south) ? south.u[0][1][i] : 0f;
            cur[i][0] = edge(west) ? west.u[0][i][res] : 0f;
            cur[i][res + 1] = edge(east) ? east.u[0][i][1] : 0f;
        }
        // c² ≤ 0.5 keeps the 5-point scheme stable; the amplitude keeps WAVE_DECAY_FACTOR per second.
        float c2 = 0.5f * WaveConfig.WAVE_PROPAGATION_FACTOR * WaveConfig.WAVE_PROPAGATION_FACTOR;
        float damp = (float) Math.pow(WaveConfig.WAVE_DECAY_FACTOR, 1.0 / 20.0);
        for (int i = 1; i <= res; i++)
            for (int j = 1; j <= res; j++) {
                float lap = cur[i - 1][j] + cur[i + 1][j] + cur[i][j - 1] + cur[i][j + 1] - 4f * cur[i][j];
                next[i][j] = (2f * cur[i][j] - prev[i][j] + c2 * lap) * damp;
            }
    }

    private boolean edge(WakeNode n) {
        return n != null && n.res == res;
    }

    /** Makes the computed layer current. */
    void commit() {
        float[][] oldest = u[1];
        u[1] = u[0];
        u[0] = u[2];
        u[2] = oldest;
    }

    void unlink() {
        if (north != null) north.south = null;
        if (south != null) south.north = null;
        if (west != null) west.east = null;
        if (east != null) east.west = null;
        north = south = west = east = null;
    }

    public static final class Factory {
        private Factory() {}

        /** The first touch of the surface: a disc of SPLASH_STRENGTH under the player. */
        public static List<WakeNode> splashNodes(LocalPlayer player, int y) {
            int res = WaveConfig.RESOLUTION;
            int r = Math.max(1, (int) (0.8 * player.m_20205_() * res / 2));
            int cx = Mth.m_14107_(player.m_20185_() * res);
            int cz = Mth.m_14107_(player.m_20189_() * res);
            Map<Long, WakeNode> nodes = new LinkedHashMap<>();
            for (int dz = -r; dz <= r; dz++)
                for (int dx = -r; dx <= r; dx++)
                    if (dx * dx + dz * dz <= r * r) hit(nodes, cx + dx, cz + dz, y, WaveConfig.SPLASH_STRENGTH);
            return new ArrayList<>(nodes.values());
        }

        /**
         * A band {@code width} blocks wide along the segment from (x1, z1) to (x2, z2), whose
         * horizontal length is {@code length} (above 0).
         */
        public static List<WakeNode> thickNodeTrail(double x1, double z1, double x2, double z2, int y,
                                                    int strength, double length, float width) {
            int res = WaveConfig.RESOLUTION;
            double dx = (x2 - x1) / length, dz = (z2 - z1) / length;
            int half = Math.max(1, (int) (width * res / 2));
            int steps = Math.max(1, (int) Math.ceil(length * res));
            Map<Long, WakeNode> nodes = new LinkedHashMap<>();
            for (int s = 0; s <= steps; s++) {
                double t = length * s / steps;
                for (int w = -half; w <= half; w++) {
                    // Sideways offset, one pixel per step, perpendicular to the motion.
                    double px = x1 + dx * t - dz * w / res;
                    double pz = z1 + dz * t + dx * w / res;
                    hit(nodes, Mth.m_14107_(px * res), Mth.m_14107_(pz * res), y, strength);
                }
            }
            return new ArrayList<>(nodes.values());
        }

        /** Sets an impulse at a world pixel, creating that block's node on first use. */
        private static void hit(Map<Long, WakeNode> nodes, int px, int pz, int y, float strength) {
            int res = WaveConfig.RESOLUTION;
            int bx = Math.floorDiv(px, res), bz = Math.floorDiv(pz, res);
            WakeNode n = nodes.computeIfAbsent(((long) bx << 32) ^ (bz & 0xFFFFFFFFL),
                    k -> new WakeNode(bx, y, bz, WaveConfig.FLOOD_FILL_DISTANCE));
            n.impulse[Math.floorMod(pz, res) + 1][Math.floorMod(px, res) + 1] = strength;
        }
    }
}
