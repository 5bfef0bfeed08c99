// Stand-in of Minecraft 1.20.1 (not the game): the client's shared buffer sources.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private final OutlineBufferSource outlineBufferSource = new OutlineBufferSource();

    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
    public OutlineBufferSource m_110109_() { return outlineBufferSource; }
}
