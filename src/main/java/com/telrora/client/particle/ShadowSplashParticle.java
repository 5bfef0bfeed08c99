/*
 * Renders a 3D splash from a model baked by ShadowSplashModel rather than from a sprite. Up to two
 * waves each draw the body and rim parts with a texture frame from 0 to 12, chosen by how far the
 * age has moved through that wave. ShadowSplashOptions supplies width, height and rise through the
 * Provider. widthMultiplier grows 3% per tick, while heightMultiplier and the wave timings are
 * fixed at construction from the starting width. The tick scatters SHADOW_DROPLET particles on the
 * first tick and, unless rising, at the start of the second wave.
 */
package com.telrora.client.particle;

import com.telrora.client.render.ShadowSplashModel;
import com.telrora.particle.ShadowSplashOptions;
import com.telrora.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class ShadowSplashParticle extends Particle {
    private static final int MAX_FRAME = 12;
    private static final float RIM_OFFSET = 1.0E-4F;
    private static final float GROWTH = 1.03F;
    private static final int FULL_LIGHT = 15728880;

    /**
     * Starts at twice the option width and is multiplied by GROWTH each tick. A starting value of
     * zero removes the particle on its first tick.
     */
    private float widthMultiplier;
    /**
     * Set once from the initial widthMultiplier, so it does not follow later growth.
     */
    private float heightMultiplier;
    /**
     * Tick boundaries of the two waves: wave one runs from 0 to wave1End, and wave two runs from
     * wave2Start to wave2End, after which the particle is removed.
     */
    private final int wave1End;
    private final int wave2Start;
    private final int wave2End;
    /**
     * When set, the second wave is neither drawn nor spawns droplets.
     */
    private final boolean rising;

    private final ModelPart splash;
    private final ModelPart splashBottom;
    private final ModelPart splashRim;
    private final ModelPart splashBottomRim;

    protected ShadowSplashParticle(ClientLevel level, double x, double y, double z,
                                   float width, float height, boolean rising) {
        super(level, x, y, z);
        this.rising = rising;

        // With width 2 and height 1, widthMultiplier is 4 and heightMultiplier is 4. That gives
        // wave1End 10 + round(4.8) = 15, wave2Start 6 + round(2.8) = 9 and wave2End 20 +
        // round(9.6) = 30, so the two waves overlap from tick 9 to 15.
        this.widthMultiplier = width * 2.0F;
        this.heightMultiplier = height * this.widthMultiplier;

        this.wave1End = 10 + Math.round(this.widthMultiplier * 1.2F);
        this.wave2Start = 6 + Math.round(this.widthMultiplier * 0.7F);
        this.wave2End = 20 + Math.round(this.widthMultiplier * 2.4F);

        this.f_107226_ = 0.0F;

        // Each particle bakes its own copy of the model and looks up its four parts by name from
        // the root.
        ModelPart root = ShadowSplashModel.bake();
        this.splash = root.m_171324_("splash");
        this.splashBottom = root.m_171324_("splash_bottom");
        this.splashRim = root.m_171324_("splash_rim");
        this.splashBottomRim = root.m_171324_("splash_bottom_rim");
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107433_;
    }

    @Override
    public void m_5989_() {
        if (this.widthMultiplier == 0.0F) {
            this.m_107274_();
            return;
        }

        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        this.widthMultiplier *= GROWTH;

        // Removal tests the age before the increment. The later branches see the incremented age,
        // so the impact burst fires when the age becomes 1, after widthMultiplier has already
        // grown once.
        if (this.f_107224_++ >= this.wave2End) {
            this.m_107274_();
        } else if (this.f_107224_ == 1) {
            // Impact burst.
            this.scatterDroplets(this.widthMultiplier, 10.0F, 2.5F, 2.8F);
        } else if (this.f_107224_ == this.wave2Start && !this.rising) {
            // Secondary splash.
            this.scatterDroplets(this.widthMultiplier * 0.5F, 5.0F, 5.0F, 2.2F);
        }
    }

    /**
     * The droplet count uses the current widthMultiplier times count, not radius, and is
     * truncated: 4.12 × 10 gives 41. Positions and horizontal speeds are Gaussian, scaled by
     * radius / 10. Lift is a float below 0.1 plus heightMultiplier / liftSpeed, so with
     * heightMultiplier 2 the burst rises about 0.71 and the secondary wave about 0.91.
     */
    private void scatterDroplets(float radius, float count, float spreadSpeed, float liftSpeed) {
        int droplets = (int)(this.widthMultiplier * count);
        for (int i = 0; i < droplets; i++) {
            this.f_107208_.m_7106_(ModParticles.SHADOW_DROPLET.get(),
                    this.f_107212_ + this.f_107223_.m_188583_() * radius / 10.0D,
                    this.f_107213_,
                    this.f_107214_ + this.f_107223_.m_188583_() * radius / 10.0D,
                    this.f_107223_.m_188583_() / 10.0D * radius / spreadSpeed,
                    this.f_107223_.m_188501_() / 10.0F + this.heightMultiplier / liftSpeed,
                    this.f_107223_.m_188583_() / 10.0D * radius / spreadSpeed);
        }
    }

    @Override
    public void m_5744_(VertexConsumer ignored, Camera camera, float partialTick) {
        // Wave one's frame is round(age / wave1End × 12): age 7 of 15 gives round(5.6) = 6. Wave
        // two scales its elapsed ticks the same way, so age 20 with 9 and 30 gives round(11 / 21 ×
        // 12) = 6. Wave two is drawn at half width and double height.
        if (this.f_107224_ <= this.wave1End) {
            this.draw(
                    Math.round((float)this.f_107224_ / this.wave1End * MAX_FRAME),
                    camera, partialTick, 1.0F, 1.0F, 1.0F);
        }
        if (!this.rising && this.f_107224_ >= this.wave2Start) {
            this.draw(
                    Math.round((float)(this.f_107224_ - this.wave2Start) / (this.wave2End - this.wave2Start) * MAX_FRAME),
                    camera, partialTick, 0.5F, 2.0F, 0.5F);
        }
    }

    private void draw(int frame, Camera camera, float partialTick,
                      float mx, float my, float mz) {
        int texFrame = Mth.m_14045_(frame, 0, MAX_FRAME);
        // Texture names carry the clamped frame number, for example splash_6.png and
        // splash_rim_6.png.
        ResourceLocation body = new ResourceLocation("telrora", "textures/entity/splash/splash_" + texFrame + ".png");
        ResourceLocation rim = new ResourceLocation("telrora", "textures/entity/splash/splash_rim_" + texFrame + ".png");

        float w = this.widthMultiplier;
        float h = this.heightMultiplier;

        // Top part: flipped vertically and shifted down one unit.
        PoseStack top = this.fromCamera(camera, partialTick);
        // The translation comes after the scale, so the one-unit model shift is in flipped, scaled
        // units and moves the part up by h × my blocks in world space.
        top.m_85841_(w * mx, -h * my, w * mz);
        top.m_252880_(0.0F, -1.0F, 0.0F);

        // Bottom part: raised slightly.
        PoseStack bottom = this.fromCamera(camera, partialTick);
        bottom.m_85841_(w * mx, h * my, w * mz);
        bottom.m_85837_(0.0D, 0.001D, 0.0D);

        // Rims are scaled slightly larger and offset to avoid z-fighting with the body.
        PoseStack topRim = this.fromCamera(camera, partialTick);
        topRim.m_85841_(w * mx + RIM_OFFSET, -h * my - RIM_OFFSET, w * mz + RIM_OFFSET);
        topRim.m_85837_(0.0D, -1.001D, 0.0D);

        PoseStack bottomRim = this.fromCamera(camera, partialTick);
        // RIM_OFFSET is added to the scale rather than multiplied in, so the rims' relative
        // enlargement shrinks as the splash grows.
        bottomRim.m_85841_(w * mx + RIM_OFFSET, h * my + RIM_OFFSET, w * mz + RIM_OFFSET);
        bottomRim.m_85837_(0.0D, 0.002D, 0.0D);

        // The bodies use m_6355_ light, while both rims use FULL_LIGHT and stay bright whatever
        // the surroundings.
        int light = this.m_6355_(partialTick);
        // The passed consumer is ignored. Both textures' consumers come from this buffer source,
        // and m_109911_ is called before returning, so each draw finishes its own batches.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();

        VertexConsumer bodyConsumer = buffers.m_6299_(RenderType.m_110458_(body));
        this.splash.m_104306_(top, bodyConsumer, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.splashBottom.m_104306_(bottom, bodyConsumer, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        VertexConsumer rimConsumer = buffers.m_6299_(RenderType.m_110458_(rim));
        this.splashRim.m_104306_(topRim, rimConsumer, FULL_LIGHT, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.splashBottomRim.m_104306_(bottomRim, rimConsumer, FULL_LIGHT, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        buffers.m_109911_();
    }

    /**
     * A fresh PoseStack per part keeps the four transforms from stacking onto each other. Each one
     * starts at the camera-relative interpolated position.
     */
    private PoseStack fromCamera(Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float px = (float)(Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cam.f_82479_);
        float py = (float)(Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cam.f_82480_);
        float pz = (float)(Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cam.f_82481_);

        PoseStack pose = new PoseStack();
        pose.m_252880_(px, py, pz);
        return pose;
    }

    public static class Provider implements ParticleProvider<ShadowSplashOptions> {
        @Override
        public Particle m_6966_(ShadowSplashOptions options, ClientLevel level,
                                double x, double y, double z, double vx, double vy, double vz) {
            // Spawn velocity is ignored; only the options shape the splash.
            return new ShadowSplashParticle(level, x, y, z, options.width(), options.height(), options.rise());
        }
    }
}
