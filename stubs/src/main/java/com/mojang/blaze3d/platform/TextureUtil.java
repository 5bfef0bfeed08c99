// Stand-in of Mojang's blaze3d (not the game): texture ids are plain counters; no GL texture exists.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TextureUtil {
    private static int nextId = 1000;
    private static final Map<Integer, int[]> SIZES = new ConcurrentHashMap<>();

    private TextureUtil() {}

    public static synchronized int generateTextureId() {
        return nextId++;
    }

    public static void prepareImage(int id, int width, int height) {
        SIZES.put(id, new int[] {width, height});
    }

    // Stand-in: {width, height} given to prepareImage, or null.
    public static int[] standInSize(int id) {
        int[] s = SIZES.get(id);
        return s == null ? null : s.clone();
    }
}
