/*
 * Draws every visible dive-wake brick as a flat textured square on the horizontal plane. render
 * checks that a shader, a WakeHandler and at least one visible WakeBrick exist, then sets blending
 * and the shader once, and calls drawBrick for each brick. All bricks share one WakeTexture per
 * resolution, which drawBrick reloads from each brick's image before building that brick's quad.
 */
package com.telrora.client.wave;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Client draw pass for dive wakes. */
public final class WakeRenderer {
    public static ShaderInstance shader;

    /**
     * WakeTexture cache keyed by WaveConfig.RESOLUTION; a changed resolution adds a new entry, and
     * old entries remain until reset clears the map.
     */
    private static final Map<Integer, WakeTexture> TEXTURES = new HashMap<>();

    private WakeRenderer() {
    }

    public static void reset() {
        TEXTURES.clear();
    }

    public static void render(PoseStack poseStack, Camera camera, Frustum frustum) {
        // No shader assigned yet means nothing can be drawn, so the pass ends before any render
        // state is changed.
        if (shader == null)
            return;
        WakeHandler handler = WakeHandler.get();
        if (handler == null)
            return;
        List<WakeBrick> bricks = handler.getVisible(frustum, WakeBrick.class);
        if (bricks.isEmpty())
            return;

        WakeTexture tex = TEXTURES.computeIfAbsent(WaveConfig.RESOLUTION, WakeTexture::new);
        var cam = camera.m_90583_();
        Matrix4f mat = poseStack.m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(() -> shader);
        // Blend and shader state are set once outside the loop, then each brick submits its own
        // quad.
        for (WakeBrick brick : bricks) {
            drawBrick(mat, cam, brick, tex);
        }
        // Restores render state after all bricks are drawn, so later passes do not inherit
        // blending.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void drawBrick(Matrix4f matrix, Vec3 camPos, WakeBrick brick, WakeTexture tex) {
        // Bricks with no populated pixels are skipped, so the shared texture is not reloaded and
        // no quad is built for them.
        if (!brick.hasPopulatedPixels)
            return;
        // The one shared texture is reloaded for this brick, which is why each quad is begun and
        // finished inside this call instead of batching all bricks.
        tex.loadTexture(brick.imgPtr);

        // Offsets are relative to cam, so a brick at x=100.5 seen from x=100 is drawn at x=0.5.
        float x = (float) (brick.pos.f_82479_ - camPos.f_82479_);
        float y = (float) (brick.pos.f_82480_ - camPos.f_82480_);
        float z = (float) (brick.pos.f_82481_ - camPos.f_82481_);
        float s = brick.dim;

        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
        int light = 15728880;
        // Four corners of a square with side dim at height y, in order (0,0),(0,1),(1,1),(1,0) so
        // UVs cover the whole texture once.
        vertex(bb, matrix, x, y, z, 0, 0, light);
        vertex(bb, matrix, x, y, z + s, 0, 1, light);
        vertex(bb, matrix, x + s, y, z + s, 1, 1, light);
        vertex(bb, matrix, x + s, y, z, 1, 0, light);
        Tesselator.m_85913_().m_85914_();
    }

    private static void vertex(BufferBuilder bb, Matrix4f matrix, float x, float y, float z, float u, float v,
                               int light) {
        // Every vertex is white, fully opaque, with the same light and an upward (0,1,0) normal;
        // only position and UV differ between corners.
        bb.m_252986_(matrix, x, y, z)
                .m_85950_(1f, 1f, 1f, 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }
}
