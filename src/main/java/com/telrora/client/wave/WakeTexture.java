package com.telrora.client.wave;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.system.MemoryUtil;

/**
 * One GL texture the size of a brick at {@code resolution} pixels per block, shared by all
 * bricks: each loads its pixels just before its quad is drawn.
 */
public class WakeTexture {
    private final int size;
    private final int id;
    private final NativeImage image;

    public WakeTexture(int resolution) {
        this.size = WakeBrick.DIM * resolution;
        this.id = TextureUtil.generateTextureId();
        TextureUtil.prepareImage(id, size, size);
        this.image = new NativeImage(size, size, false);
    }

    /** Uploads a brick's pixels (size², ABGR) and binds the texture as shader texture 0. */
    public void loadTexture(long imgPtr) {
        for (int v = 0; v < size; v++)
            for (int u = 0; u < size; u++)
                image.m_84988_(u, v, MemoryUtil.memGetInt(imgPtr + 4L * (v * size + u)));
        RenderSystem.bindTexture(id);
        image.m_85040_(0, 0, 0, false);
        RenderSystem.setShaderTexture(0, id);
    }
}
