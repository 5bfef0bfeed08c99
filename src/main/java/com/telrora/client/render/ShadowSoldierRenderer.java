/*
 * Draws the soldier as a player-shaped humanoid with one fixed texture, shifting the whole model
 * down by an offset that eases out cubically over its first 14 ticks so it climbs out of the
 * ground.
 */
package com.telrora.client.render;

import com.telrora.entity.ShadowSoldier;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ShadowSoldierRenderer
        extends HumanoidMobRenderer<ShadowSoldier, PlayerModel<ShadowSoldier>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("telrora", "textures/entity/shadow_soldier.png");

    private static final float RISE_TICKS = 14f;
    private static final float RISE_DEPTH = 2.4f;

    public ShadowSoldierRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(ShadowSoldier entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(ShadowSoldier entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Cubic ease-out: the soldier rises out of the ground over the first RISE_TICKS ticks
        float t = Mth.m_14036_((entity.f_19797_ + partialTicks) / RISE_TICKS, 0f, 1f);
        float toGo = 1f - t;
        // For example, 7 ticks in, t = 0.5 and rise = 0.125, giving an offset of -2.4 × 0.125 =
        // -0.3; at tick 0 it is the full -2.4, and from tick 14 on it is 0.
        float rise = toGo * toGo * toGo;
        // The calls before and after the superclass render bracket the offset so that it applies
        // only to this soldier's draw.
        poseStack.m_85836_();
        poseStack.m_252880_(0f, -RISE_DEPTH * rise, 0f);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
