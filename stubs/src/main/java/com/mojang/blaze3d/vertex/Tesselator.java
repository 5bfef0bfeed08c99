// Stand-in of Mojang's blaze3d (not the game): one shared builder; end() draws nothing.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder(2097152);
    private long drawnVertices;

    public static Tesselator m_85913_() { return INSTANCE; }

    public BufferBuilder m_85915_() { return builder; }

    public void m_85914_() {
        drawnVertices += builder.standInEnd();
    }

    // Vertices passed through end() so far.
    public long standInDrawnVertices() { return drawnVertices; }
}
