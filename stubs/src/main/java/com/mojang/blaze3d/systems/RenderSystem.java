// Stand-in of Mojang's blaze3d (not the game): render state kept as plain fields; nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private static final float[] shaderColor = {1F, 1F, 1F, 1F};
    private static Supplier<ShaderInstance> shader = () -> null;
    private static boolean blend;
    private static boolean cull = true;
    private static int boundTexture;
    private static final int[] shaderTextures = new int[12];

    private RenderSystem() {}

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor.clone(); }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }

    public static ShaderInstance getShader() { return shader.get(); }

    public static void bindTexture(int id) { boundTexture = id; }

    public static void setShaderTexture(int unit, int id) {
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = id;
    }

    public static int getShaderTexture(int unit) {
        return unit >= 0 && unit < shaderTextures.length ? shaderTextures[unit] : 0;
    }

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Empty here, so nothing is recorded; in the game this sets the blend function to source alpha
     * and one minus source alpha.
     */
    public static void defaultBlendFunc() {}
    public static void enableCull() { cull = true; }

    public static boolean standInBlend() { return blend; }
    public static boolean standInCull() { return cull; }
    public static int standInBoundTexture() { return boundTexture; }
}
