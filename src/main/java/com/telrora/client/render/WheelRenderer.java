/*
 * Draws the wheel entity through GeckoLib; one defaulted model built from a single id supplies its
 * geometry, texture and animation.
 */
package com.telrora.client.render;

import com.telrora.entity.WheelEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The wheel halo: geo/entity/wheel.geo.json with its texture and the "misc.spin" animation. */
public class WheelRenderer extends GeoEntityRenderer<WheelEntity> {
    public WheelRenderer(EntityRendererProvider.Context context) {
        // The defaulted model derives all three asset paths from this one id, so renaming it means
        // renaming those files too.
        super(context, new DefaultedEntityGeoModel<>(new ResourceLocation("telrora", "wheel")));
    }
}
