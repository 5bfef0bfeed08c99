package com.telrora.client.wave;

import com.telrora.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.system.MemoryUtil;

/**
 * A DIM×DIM-block leaf of the wake tree, drawn as one quad. Its pixels (DIM·res square, ABGR,
 * rows along z) live in native memory at imgPtr, rebuilt every tick from its nodes.
 */
public class WakeBrick {
    public static final int DIM = 4;

    /** North-west corner at the surface height. */
    public final Vec3 pos;
    public final int dim = DIM;
    public long imgPtr;
    public boolean hasPopulatedPixels;

    // Surface colours with red in the low byte, as WaveColor expects.
    private static final int WATER = 0xE4763F;   // vanilla default water, 0x3F76E4
    private static final int LAVA = 0x1564D9;
    private static final int INK = 0x0A0A0A;

    private final int x, z;
    private final WakeNode[] nodes = new WakeNode[DIM * DIM];
    private int count;
    private int imgRes;

    WakeBrick(int x, float surfaceY, int z) {
        this.x = x;
        this.z = z;
        this.pos = new Vec3(x, surfaceY, z);
    }

    WakeNode get(int bx, int bz) {
        return nodes[(bz - z) * DIM + (bx - x)];
    }

    /** Stores the node, or lets the one already on that block absorb it; returns the one kept. */
    WakeNode put(WakeNode n) {
        int i = (n.z - z) * DIM + (n.x - x);
        if (nodes[i] != null) {
            nodes[i].absorb(n);
            return nodes[i];
        }
        nodes[i] = n;
        count++;
        return n;
    }

    boolean isEmpty() {
        return count == 0;
    }

    void age(WakeHandler handler) {
        for (int i = 0; i < nodes.length; i++) {
            WakeNode n = nodes[i];
            if (n != null && !n.age(handler)) {
                n.unlink();
                nodes[i] = null;
                count--;
            }
        }
    }

    void step() {
        for (WakeNode n : nodes) if (n != null) n.step();
    }

    void commit() {
        for (WakeNode n : nodes) if (n != null) n.commit();
    }

    <T> void collect(List<T> out, Class<T> type) {
        for (WakeNode n : nodes) if (type.isInstance(n)) out.add(type.cast(n));
    }

    /** Rebuilds the pixels: each node's heights through WaveColor, faded by its age. */
    void populatePixels(ClientLevel level) {
        int res = WaveConfig.RESOLUTION;
        int side = DIM * res;
        if (imgPtr == 0 || imgRes != res) {
            free();
            imgPtr = MemoryUtil.nmemCalloc((long) side * side, 4);
            imgRes = res;
        } else {
            MemoryUtil.memSet(imgPtr, 0, (long) side * side * 4);
        }
        boolean any = false;
        for (WakeNode n : nodes) {
            if (n == null || n.res != res) continue;
            BlockPos bp = n.blockPos();
            int fluid = fluidColor(level, bp);
            // Grey light from the brightness just above the surface (sky darkening included).
            int b = (int) (255 * (0.2f + 0.8f * level.m_46803_(bp.m_7494_()) / 15f));
            int light = b | b << 8 | b << 16;
            float opacity = WaveConfig.WAVE_OPACITY * n.fade();
            int ox = (n.x - x) * res, oz = (n.z - z) * res;
            for (int pz = 0; pz < res; pz++)
                for (int px = 0; px < res; px++) {
                    int c = WaveColor.sampleColor(n.height(px, pz), fluid, light, opacity);
                    if (c >>> 24 == 0) continue;
                    MemoryUtil.memPutInt(imgPtr + 4L * ((oz + pz) * side + ox + px), c);
                    any = true;
                }
        }
        hasPopulatedPixels = any;
    }

    private static int fluidColor(ClientLevel level, BlockPos bp) {
        if (level.m_8055_(bp).m_60713_(ModBlocks.SHADOW_INK.get())) return INK;
        FluidState fs = level.m_6425_(bp);
        return fs.m_205070_(FluidTags.f_13132_) ? LAVA : WATER;
    }

    /** Releases the native pixels. */
    void free() {
        if (imgPtr != 0) MemoryUtil.nmemFree(imgPtr);
        imgPtr = 0;
        hasPopulatedPixels = false;
    }
}
