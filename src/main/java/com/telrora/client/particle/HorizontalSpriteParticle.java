/*
 * Draws a flat textured particle as two back-to-back quads lying in the horizontal plane, both
 * turned about the vertical axis by f_107231_. The render method calls quad once per face, handing
 * it a quaternion setup. quad takes the interpolated position relative to the camera, rotates four
 * unit corners, scales them by m_5902_ and writes them through put with the sprite's UV bounds,
 * the four colour fields and either full light or m_6355_. Subclasses set emissive and can use
 * progress for age-based effects.
 */
package com.telrora.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A textured sprite lying flat in the horizontal plane, drawn as two quads
 * facing opposite ways so it is visible from above and from below.
 */
public abstract class HorizontalSpriteParticle extends TextureSheetParticle {

    /** When set, the sprite is drawn at full brightness instead of the local light. */
    protected boolean emissive;

    protected HorizontalSpriteParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected HorizontalSpriteParticle(ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
        super(level, x, y, z, vx, vy, vz);
    }

    /**
     * Fraction of life elapsed, including the partial tick: f_107224_ 5, partialTick 0.5 and
     * f_107225_ 110 give 5.5 / 110 = 0.05. Math.max keeps the divisor at 1 or more when f_107225_
     * is zero.
     */
    protected float progress(float partialTick) {
        return (this.f_107224_ + partialTick) / Math.max(1, this.f_107225_);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        float angle = this.f_107231_;
        // Each face tips the XY-plane quad a quarter turn about X, so its normal points straight
        // up for the first face and straight down for the second, and then yaws it. The second
        // face adds a half turn of yaw alongside the opposite tip.
        quad(buffer, camera, partialTick, q -> { q.rotateY(angle); q.rotateX(-((float) Math.PI / 2F)); });
        quad(buffer, camera, partialTick, q -> { q.rotateY(-(float) Math.PI + angle); q.rotateX(((float) Math.PI / 2F)); });
    }

    private void quad(VertexConsumer buffer, Camera camera, float partialTick, Consumer<Quaternionf> rotator) {
        Vec3 cam = camera.m_90583_();
        // Vertices are written relative to the camera, so the position interpolated between
        // previous and current values has the camera position subtracted.
        float px = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cam.f_82479_);
        float py = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cam.f_82480_);
        float pz = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cam.f_82481_);

        Quaternionf rot = new Quaternionf();
        rotator.accept(rot);

        // Unit quad in the XY plane; rotate, scale by particle size, translate to pos.
        Vector3f[] corners = {
                new Vector3f(-1.0F, -1.0F, 0.0F),
                new Vector3f(-1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, -1.0F, 0.0F)
        };
        // The corners span -1 to 1, so m_5902_ is half the side length: a value of 0.25 gives a
        // square 0.5 blocks across.
        float s = this.m_5902_(partialTick);
        for (Vector3f c : corners) {
            c.rotate(rot);
            c.mul(s);
            c.add(px, py, pz);
        }

        int light = this.emissive ? 0xF000F0 : this.m_6355_(partialTick);
        // Each corner gets its U from m_5952_ or m_5970_ and its V from m_5950_ or m_5951_, so the
        // sprite's edges line up with the quad's edges in corner order.
        put(buffer, corners[0], this.m_5952_(), this.m_5950_(), light);
        put(buffer, corners[1], this.m_5952_(), this.m_5951_(), light);
        put(buffer, corners[2], this.m_5970_(), this.m_5951_(), light);
        put(buffer, corners[3], this.m_5970_(), this.m_5950_(), light);
    }

    private void put(VertexConsumer buffer, Vector3f p, float u, float v, int light) {
        buffer.m_5483_(p.x(), p.y(), p.z())
                .m_7421_(u, v)
                .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_)
                .m_85969_(light)
                .m_5752_();
    }
}
