/*
 * Renders the local player alone into an off-screen render target that matches the main target's
 * size, so later post-processing can sample it. `ensure` creates the target on first use and
 * resizes it whenever the requested size changes, remembering the last size in `lastW`/`lastH`.
 * `render` calls `ensure` with the main target's size, clears and binds the mask target, draws the
 * player with shadows off, flushes the buffers, then turns shadows back on and rebinds the main
 * target. `release` frees the target and resets the remembered size, so the next `ensure` builds a
 * fresh one.
 */
package com.telrora.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * 遮罩渲染器 —— 把本地玩家单独画进 {@link #maskTarget}, 供后处理采样。
 * 遮罩靶延迟创建、尺寸对齐主靶。无玩家 / 无客户端世界 / 第一人称 → 跳过。
 */
public final class MaskRenderer {

    /**
     * Static target shared by all callers; it is null before the first successful `ensure` and
     * again after `release`.
     */
    private static RenderTarget maskTarget;
    /**
     * The -1 values mean "no size yet", so they never equal a real size.
     */
    private static int lastW = -1;
    private static int lastH = -1;

    private MaskRenderer() {}

    /** 当前遮罩靶(尚未创建时为 null)。 */
    public static RenderTarget target() { return maskTarget; }

    /** 延迟创建 / 对齐尺寸; 宽或高 ≤0 → false。 */
    public static boolean ensure(int width, int height) {
        // A zero or negative size never creates or resizes the target, and `render` gives up for
        // that frame.
        if (width <= 0 || height <= 0) return false;
        if (maskTarget == null) {
            // For example, `ensure(1920, 1080)` first creates the target, a repeated `ensure(1920,
            // 1080)` does nothing, and `ensure(1280, 720)` takes the resize branch.
            maskTarget = new TextureTarget(width, height, true, Minecraft.f_91002_);
            maskTarget.m_83931_(0f, 0f, 0f, 0f);
            lastW = width;
            lastH = height;
        } else if (width != lastW || height != lastH) {
            maskTarget.m_83941_(width, height, Minecraft.f_91002_);
            lastW = width;
            lastH = height;
        }
        return true;
    }

    /**
     * 经原版实体渲染器把本地玩家绘进遮罩靶, 完成后切回主靶。
     * 成功绘制返回 true。
     */
    public static boolean render(PoseStack poseStack, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Returning false tells the caller that no mask was produced this frame.
        if (player == null || mc.f_91073_ == null) return false;
        // This is the first-person skip named in the class comment.
        if (mc.f_91066_.m_92176_().m_90612_()) return false;

        RenderTarget main = mc.m_91385_();
        // The size is read from the main target every frame, so a window resize carries over to
        // the mask here.
        if (!ensure(main.f_83915_, main.f_83916_)) return false;

        // 1) 清空遮罩靶
        maskTarget.m_83954_(Minecraft.f_91002_);
        // 2) 切到遮罩靶写入
        maskTarget.m_83947_(false);

        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        dispatcher.m_114468_(false); // 不画阴影

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // The body yaw is blended from the previous tick to the current one. For example, 10 and
        // 20 at `partialTick` 0.5 give 15.
        float yaw = Mth.m_14179_(partialTick, player.f_19859_, player.m_146908_());
        renderAt(dispatcher, player, camera, yaw, partialTick, poseStack, buffers);
        buffers.m_109911_(); // 落尽入队绘制, 确保本帧内写入遮罩靶

        // 3) 恢复阴影, 切回主靶
        dispatcher.m_114468_(true);
        // The main target must be rebound, or the rest of the frame would keep drawing into the
        // mask.
        main.m_83947_(false);
        return true;
    }

    /** 以相机为原点、按插值位置全亮渲染实体。 */
    private static void renderAt(EntityRenderDispatcher dispatcher, Entity entity, Vec3 camera,
                                 float yaw, float partialTick, PoseStack poseStack,
                                 MultiBufferSource.BufferSource buffers) {
        // Each axis blends the previous and current position, then subtracts the camera. For
        // example, x moving from 100 to 101 at 0.25 gives 100.25; with the camera at x 98, that
        // becomes 2.25.
        double x = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()) - camera.f_82479_;
        double y = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) - camera.f_82480_;
        double z = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()) - camera.f_82481_;
        dispatcher.m_114384_(entity, x, y, z, yaw, partialTick, poseStack, buffers, 0xF000F0);
    }

    /**
     * Resetting `lastW`/`lastH` along with the target means a later `ensure` takes the create
     * branch rather than the resize branch.
     */
    public static void release() {
        if (maskTarget != null) {
            maskTarget.m_83930_();
            maskTarget = null;
        }
        lastW = -1;
        lastH = -1;
    }
}
