/*
 * Forge calls each static handler here on the client mod event bus during loading, and the
 * handlers share no state. Entity types, the ink block, particle types and the splash layer are
 * read through their registry holders with get(), so those registrations must already exist when
 * these events fire. The shader handler is the only one with a failure path: a load error is
 * logged and the wake shader is left unassigned.
 */
package com.telrora.client;

import com.telrora.TelroraMod;
import com.telrora.client.particle.ShadowDropletParticle;
import com.telrora.client.particle.ShadowFallingInkParticle;
import com.telrora.client.particle.ShadowRippleParticle;
import com.telrora.client.particle.ShadowSplashParticle;
import com.telrora.client.particle.ShadowSplatParticle;
import com.telrora.client.render.DomainSpineRenderer;
import com.telrora.client.render.ShadowSoldierRenderer;
import com.telrora.client.render.ShadowSplashModel;
import com.telrora.client.render.SlashRenderer;
import com.telrora.client.render.WheelRenderer;
import com.telrora.client.render.WorldSlashRenderer;
import com.telrora.client.wave.WakeRenderer;
import com.telrora.registry.ModBlocks;
import com.telrora.registry.ModEntities;
import com.telrora.registry.ModParticles;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only registrations on the mod bus: entity renderers, the wheel HUD overlay, block render
 * layers, shaders, particle providers and layer definitions.
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TelroraClientEvents {

    private TelroraClientEvents() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference serves as the renderer factory, called later with a renderer
        // context for that entity type.
        event.registerEntityRenderer(ModEntities.WHEEL.get(), WheelRenderer::new);
        event.registerEntityRenderer(ModEntities.SLASH.get(), SlashRenderer::new);
        event.registerEntityRenderer(ModEntities.WORLD_SLASH.get(), WorldSlashRenderer::new);
        event.registerEntityRenderer(ModEntities.DOMAIN_SPINE.get(), DomainSpineRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_SOLDIER.get(), ShadowSoldierRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Registered above every other overlay, so the wheel HUD draws on top; the lambda drops
        // partialTick and the screen size and passes only the graphics context.
        event.registerAboveAll("telrora_wheel_hud", (gui, graphics, partialTick, screenWidth, screenHeight) ->
                WheelHud.render(graphics));
    }

    /**
     * enqueueWork defers the render-layer change to the main thread, since client setup handlers
     * can run in parallel with other mods.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Shadow ink renders in the cutout layer.
        event.enqueueWork(() -> ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.SHADOW_INK.get(), RenderType.m_110463_()));
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // The water-wake shader, handed to WakeRenderer once loaded.
        try {
            // The callback runs once Forge has loaded the shader and stores it in WakeRenderer's
            // static field; this handler sets that field nowhere else.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("telrora", "translucent_no_light_direction"),
                    DefaultVertexFormat.f_85812_), shader -> WakeRenderer.shader = shader);
        } catch (IOException e) {
            // An IOException while reading the shader resources is only logged; loading continues
            // and WakeRenderer.shader is not assigned by this handler.
            TelroraMod.LOGGER.error("[telrora] 水波着色器加载失败 —— 水面不会出波纹", e);
        }
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Each sprite-set provider receives the sprite set loaded for its particle type.
        event.registerSpriteSet(ModParticles.SHADOW_RIPPLE.get(), ShadowRippleParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SHADOW_SPLAT.get(), ShadowSplatParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SHADOW_FALLING_INK.get(), ShadowFallingInkParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SHADOW_DROPLET.get(), ShadowDropletParticle.Provider::new);
        // The splash is registered as a special provider rather than from a sprite set.
        event.registerSpecial(ModParticles.SHADOW_SPLASH.get(), new ShadowSplashParticle.Provider());
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Pairs the splash model's layer location with the method that builds its mesh, so a
        // renderer can bake the model from that layer.
        event.registerLayerDefinition(ShadowSplashModel.LAYER, ShadowSplashModel::createBodyLayer);
    }
}
