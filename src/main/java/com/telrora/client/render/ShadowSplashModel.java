package com.telrora.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The shadow splash: a one-block unit (16 model units) centred on the particle, which
 * ShadowSplashParticle scales by its width and height. "splash" is the wall, drawn mirrored in y so
 * it stands 0..1 above the surface; "splash_bottom" is the flat pool at the foot. The rims are the
 * same shapes for the rim texture, scaled up a hair by the particle.
 */
public final class ShadowSplashModel {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("telrora", "shadow_splash"), "main");

    private ShadowSplashModel() {}

    /** Each frame texture is 64×32 in the usual box layout; the pool reads the wall's top face. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Wall: 16 wide, 16 tall, 16 deep from model y 0; the particle flips and lifts it.
        CubeListBuilder wall = CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-8.0F, 0.0F, -8.0F, 16.0F, 16.0F, 16.0F);
        // Pool: a flat 16×16 sheet at model y 0, just above the surface once offset.
        CubeListBuilder pool = CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-8.0F, 0.0F, -8.0F, 16.0F, 0.0F, 16.0F);
        root.m_171599_("splash", wall, PartPose.f_171404_);
        root.m_171599_("splash_bottom", pool, PartPose.f_171404_);
        root.m_171599_("splash_rim", wall, PartPose.f_171404_);
        root.m_171599_("splash_bottom_rim", pool, PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /** A fresh root from the layer registered in TelroraClientEvents. */
    public static ModelPart bake() {
        return Minecraft.m_91087_().m_167973_().m_171103_(LAYER);
    }
}
