// Stand-in of Minecraft 1.20.1 (not the game): the light map image (16x16, white) and light packing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;

public class LightTexture implements AutoCloseable {
    public static final int f_173040_ = 15728880;  // FULL_BRIGHT
    private final NativeImage f_109871_;

    public LightTexture() {
        f_109871_ = new NativeImage(16, 16, false);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++) f_109871_.m_84988_(x, y, -1);
    }

    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    @Override
    public void close() { f_109871_.close(); }
}
