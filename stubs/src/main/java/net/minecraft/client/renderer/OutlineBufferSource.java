// Stand-in of Minecraft 1.20.1 (not the game): outline buffers with the current outline colour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource outlineSource = new MultiBufferSource.BufferSource();
    private int r = 255, g = 255, b = 255, a = 255;

    public OutlineBufferSource() {
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        return outlineSource.m_6299_(type);
    }

    public void m_109929_(int r, int g, int b, int a) {
        this.r = r; this.g = g; this.b = b; this.a = a;
    }

    public void m_109928_() {
        outlineSource.m_109911_();
    }

    // Stand-in: the colour as {r, g, b, a}, and the outline buffers.
    public int[] standInColor() { return new int[] {r, g, b, a}; }
    public MultiBufferSource.BufferSource standInSource() { return outlineSource; }
}
