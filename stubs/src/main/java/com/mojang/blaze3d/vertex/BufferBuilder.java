// Stand-in of Mojang's blaze3d (not the game): takes vertices, counts them and keeps the last light.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;
    private int light;

    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    // Stand-in: ends the batch; returns how many vertices it held.
    public int standInEnd() {
        building = false;
        int n = vertices;
        vertices = 0;
        return n;
    }

    public boolean m_85732_() { return building; }
    public VertexFormat.Mode standInMode() { return mode; }
    public VertexFormat standInFormat() { return format; }
    public int standInVertices() { return vertices; }
    // Stand-in: the packed light of the last vertex given one.
    public int standInLight() { return light; }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { light = u | v << 16; return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices++; }
}
