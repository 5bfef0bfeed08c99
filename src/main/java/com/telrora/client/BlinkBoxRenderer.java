/*
 * Draws an outline around the cell that BlinkState is aiming at, using the outline shape of the
 * block there, or a full cube when that shape is empty; nothing is drawn when no cell is aimed at
 * or no level is loaded.
 */
package com.telrora.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Client-side blink-target highlight. */
public final class BlinkBoxRenderer {
    private BlinkBoxRenderer() {
    }

    /**
     * Draws into the shared buffer source and then ends that render type's batch itself, so the
     * outline is not left waiting in the buffer.
     */
    public static void renderTargetBox(PoseStack poseStack) {
        BlockPos pos = BlinkState.aiming();
        if (pos == null) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110504_());

        BlockState state = mc.f_91073_.m_8055_(pos);
        VoxelShape shape = state.m_60808_(mc.f_91073_, pos);
        // The aimed cell is usually open space beside a block, so its shape is often empty; a full
        // cube keeps the box visible.
        if (shape.m_83281_()) {
            shape = Shapes.m_83144_();
        }

        // Pushed and popped around the translation so the caller's pose is unchanged afterwards.
        poseStack.m_85836_();
        // Vertices are placed relative to the camera, so the block's corner is shifted by minus
        // the camera position.
        poseStack.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_,
            pos.m_123343_() - camera.f_82481_);
        LevelRenderer.m_285900_(poseStack, consumer, shape, 0.0, 0.0, 0.0, 0.68f, 0.24f, 1.0f, 0.85f, false);
        poseStack.m_85849_();
        buffers.m_109912_(RenderType.m_110504_());
    }
}
