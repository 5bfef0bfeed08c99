// Stand-in of Mojang's blaze3d (not the game): a frame buffer with a size and a texture id; holds no pixels.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextTextureId = 1;
    private static RenderTarget boundWrite;

    public int f_83915_;  // width
    public int f_83916_;  // height
    public final boolean f_83919_;  // useDepth
    private int colorTextureId = -1;
    private final float[] clearColor = {1F, 1F, 1F, 0F};
    private int clears;

    protected RenderTarget(boolean useDepth) {
        this.f_83919_ = useDepth;
    }

    public void m_83941_(int width, int height, boolean onOsx) {
        m_83930_();
        f_83915_ = width;
        f_83916_ = height;
        colorTextureId = nextTextureId++;
    }

    public void m_83930_() {
        colorTextureId = -1;
        if (boundWrite == this) boundWrite = null;
    }

    public void m_83931_(float r, float g, float b, float a) {
        clearColor[0] = r; clearColor[1] = g; clearColor[2] = b; clearColor[3] = a;
    }

    public void m_83954_(boolean onOsx) { clears++; }

    public void m_83947_(boolean setViewport) { boundWrite = this; }

    public int m_83975_() { return colorTextureId; }

    // Stand-in: the target last bound for writing, and how often this one was cleared.
    public static RenderTarget standInBoundWrite() { return boundWrite; }
    public int standInClears() { return clears; }
}
