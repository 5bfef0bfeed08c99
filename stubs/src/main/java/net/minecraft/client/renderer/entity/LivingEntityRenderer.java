// Stand-in of Minecraft 1.20.1 (not the game): poses the model from the living entity and renders it into the buffers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M f_115290_;  // model

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public M m_7200_() { return f_115290_; }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        float bodyRot = entity.f_20884_ + (entity.f_20883_ - entity.f_20884_) * partialTick;
        float headRot = entity.f_20886_ + (entity.f_20885_ - entity.f_20886_) * partialTick;
        float pitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        float age = entity.f_19797_ + partialTick;
        float walkSpeed = entity.f_267362_.m_267731_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - bodyRot));
        poseStack.m_85841_(-1F, -1F, 1F);
        poseStack.m_252880_(0F, -1.501F, 0F);
        // The limb swing position is always 0 here, where the game passes the walk animation's
        // position; the overlay is always none, where the game tints hurt entities red; and no
        // render layers are drawn.
        f_115290_.m_6839_(entity, 0F, walkSpeed, partialTick);
        f_115290_.m_6973_(entity, 0F, walkSpeed, age, headRot - bodyRot, pitch);
        VertexConsumer consumer = buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity)));
        f_115290_.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
