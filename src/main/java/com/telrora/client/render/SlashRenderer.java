/*
 * Draws the slash projectile as one flat textured quad at half its height. The quad is turned by
 * yaw and pitch for the current partial tick, then by roll, its length is taken from the entity,
 * and it is lit at full brightness; a helper writes each corner with white colour, no overlay and
 * an upward normal.
 */
package com.telrora.client.render;

import com.telrora.entity.SlashProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

public class SlashRenderer extends EntityRenderer<SlashProjectile> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("telrora", "textures/entity/slash.png");

    public SlashRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(@NotNull SlashProjectile entity, float entityYaw, float partialTicks,
                        @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Lifting by half the bounding-box height centres the quad on the entity rather than at
        // its feet.
        poseStack.m_252880_(0, entity.m_20206_() / 2, 0);
        float yaw = Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252495_.m_252977_(pitch - 90F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.getRoll()));
        float widthFactor = entity.getLength() / 12f;
        // The third-axis factor grows with length: a length of 12 gives widthFactor 1 and a factor
        // of 0.2, and a length of 24 gives 0.3.
        poseStack.m_85841_(1f, 1f, 0.1f + 0.1f * widthFactor);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        float len = entity.getLength() / 2f;
        // Corners run (-len,-1), (-len,1), (len,1), (len,-1), with u following x and v following
        // z, so the texture spans the quad once; a length of 12 puts the ends at ±6.
        vertex(vc, mat, -len, -1f, 0, 0, packedLight);
        vertex(vc, mat, -len, 1f, 0, 1, packedLight);
        vertex(vc, mat, len, 1f, 1, 1, packedLight);
        vertex(vc, mat, len, -1f, 1, 0, packedLight);
        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, float x, float z, float u, float v, int light) {
        vc.m_252986_(mat, x, 0F, z).m_85950_(1F, 1F, 1F, 1f).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f, 1f, 0f).m_5752_();
    }

    @Override
    protected int m_6086_(@NotNull SlashProjectile entity, @NotNull BlockPos pos) {
        // 15 is the highest block light value, so the quad stays fully lit whatever its
        // surroundings.
        return 15;
    }


    @Override
    @NotNull
    public ResourceLocation m_5478_(@NotNull SlashProjectile entity) {
        // The block atlas reported here is separate from TEXTURE, which the render method uses for
        // its buffer.
        return TextureAtlas.f_118259_;
    }
}
