// Stand-in of Minecraft 1.20.1 (not the game): a real tree of model parts with poses; render emits cube vertices.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;  // x, y, z
    public float f_104203_, f_104204_, f_104205_;  // xRot, yRot, zRot
    public float f_233553_ = 1F, f_233554_ = 1F, f_233555_ = 1F;  // xScale, yScale, zScale
    public boolean f_104207_ = true;  // visible
    public boolean f_233556_;  // skipDraw
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_; f_104201_ = pose.f_171406_; f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_; f_104204_ = pose.f_171409_; f_104205_ = pose.f_171410_;
    }

    public void m_104315_(ModelPart other) {
        f_104200_ = other.f_104200_; f_104201_ = other.f_104201_; f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_; f_104204_ = other.f_104204_; f_104205_ = other.f_104205_;
        f_233553_ = other.f_233553_; f_233554_ = other.f_233554_; f_233555_ = other.f_233555_;
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
                          float r, float g, float b, float a) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        if (!f_233556_) {
            Matrix4f pose = poseStack.m_85850_().m_252922_();
            for (Cube cube : cubes) cube.emit(pose, consumer, light, overlay, r, g, b, a);
        }
        for (ModelPart child : children.values()) child.m_104306_(poseStack, consumer, light, overlay, r, g, b, a);
        poseStack.m_85849_();
    }

    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16F, f_104201_ / 16F, f_104202_ / 16F);
        if (f_104203_ != 0F || f_104204_ != 0F || f_104205_ != 0F)
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        if (f_233553_ != 1F || f_233554_ != 1F || f_233555_ != 1F)
            poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    public static class Cube {
        public final float f_104335_, f_104336_, f_104337_;  // minX, minY, minZ
        public final float f_104338_, f_104339_, f_104340_;  // maxX, maxY, maxZ

        /**
         * Texture offset, mirror and texture size are dropped, unlike the game's cube, which
         * builds its textured faces from them.
         */
        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            f_104335_ = x - growX; f_104336_ = y - growY; f_104337_ = z - growZ;
            f_104338_ = x + w + growX; f_104339_ = y + h + growY; f_104340_ = z + d + growZ;
        }

        // Six faces of four vertices, in model units (1/16 block).
        void emit(Matrix4f pose, VertexConsumer c, int light, int overlay, float r, float g, float b, float a) {
            // Each corner gets UV 0 or 1 and an untransformed axis normal; the game maps faces
            // onto the part's texture region and turns normals with the pose's normal matrix.
            float[] xs = {f_104335_ / 16F, f_104338_ / 16F}, ys = {f_104336_ / 16F, f_104339_ / 16F}, zs = {f_104337_ / 16F, f_104340_ / 16F};
            for (int axis = 0; axis < 3; axis++) {
                for (int side = 0; side < 2; side++) {
                    for (int k = 0; k < 4; k++) {
                        int i = (k == 1 || k == 2) ? 1 : 0, j = k >= 2 ? 1 : 0;
                        float x = axis == 0 ? xs[side] : xs[i];
                        float y = axis == 1 ? ys[side] : (axis == 0 ? ys[i] : ys[j]);
                        float z = axis == 2 ? zs[side] : zs[j];
                        c.m_252986_(pose, x, y, z).m_85950_(r, g, b, a).m_7421_(i, j).m_86008_(overlay)
                                .m_85969_(light).m_5601_(axis == 0 ? side * 2 - 1 : 0, axis == 1 ? side * 2 - 1 : 0, axis == 2 ? side * 2 - 1 : 0).m_5752_();
                    }
                }
            }
        }
    }
}
