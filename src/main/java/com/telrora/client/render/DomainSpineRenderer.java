/*
 * Draws the spine entity with a GeckoLib model, first turning it by its yaw between the last two
 * ticks, enlarging it 2.5 times and sinking it by a cubic ease-out offset, so it emerges over its
 * first 30 ticks.
 */
package com.telrora.client.render;

import com.telrora.entity.DomainSpineEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DomainSpineRenderer extends GeoEntityRenderer<DomainSpineEntity> {
    public DomainSpineRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(new ResourceLocation("telrora", "shadow_domain_spine")));
    }

    private static final float RISE_TICKS = 30f;

    private static final float SCALE = 2.5f;

    private static final float RISE_DEPTH = 13.5f;

    @Override
    public void preRender(PoseStack poseStack, DomainSpineEntity animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        float yaw = Mth.m_14179_(partialTick, animatable.f_19859_, animatable.m_146908_());
        poseStack.m_252781_(Axis.f_252392_.m_252977_(yaw));
        poseStack.m_85841_(SCALE,SCALE,SCALE);
        // Cubic ease-out: the spine rises out of the ground over the first RISE_TICKS ticks
        float t = Mth.m_14036_((animatable.f_19797_ + partialTick) / RISE_TICKS, 0f, 1f);
        float toGo = 1f - t;
        // For example, 15 ticks in, t = 0.5, toGo = 0.5 and rise = 0.125, so the offset is -13.5 ×
        // 0.125 ≈ -1.69; from tick 30 on, rise is 0.
        float rise = toGo * toGo * toGo;
        // The offset comes after the scale call, so it is measured in scaled units: the starting
        // depth of 13.5 equals 13.5 × 2.5 = 33.75 unscaled units.
        poseStack.m_252880_(0f, -RISE_DEPTH * rise, 0f);
        // The superclass call must come last so the model is drawn with the rotation, scale and
        // offset set above.
        super.preRender(poseStack,animatable,model,bufferSource,buffer,isReRender,partialTick,packedLight,packedOverlay,red,green,blue,alpha);
    }
}
