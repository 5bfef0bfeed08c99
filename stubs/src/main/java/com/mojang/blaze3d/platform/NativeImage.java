// Stand-in of Mojang's blaze3d (not the game): an RGBA image kept in a plain int array.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;
    private int uploads;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }

    public int m_84985_(int x, int y) {
        check(x, y);
        return pixels[x + y * width];
    }

    public void m_84988_(int x, int y, int abgr) {
        check(x, y);
        pixels[x + y * width] = abgr;
    }

    // upload(level, x, y, mipmap): there is no GPU; it only counts.
    public void m_85040_(int level, int x, int y, boolean mipmap) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        uploads++;
    }

    public int standInUploads() { return uploads; }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }

    @Override
    public void close() { pixels = null; }
}
