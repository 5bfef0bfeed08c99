// Stand-in of Minecraft 1.20.1 (not the game): a camera-facing quad particle; render emits its four vertices.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public abstract class SingleQuadParticle extends Particle {
    protected float f_107663_;  // quadSize

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        double px = f_107209_ + (f_107212_ - f_107209_) * partialTick - cam.f_82479_;
        double py = f_107210_ + (f_107213_ - f_107210_) * partialTick - cam.f_82480_;
        double pz = f_107211_ + (f_107214_ - f_107211_) * partialTick - cam.f_82481_;
        float s = m_5902_(partialTick);
        int light = m_6355_(partialTick);
        // The corners lie in the x-y plane at a fixed z, ignoring camera rotation and roll; the
        // game turns the quad to face the camera.
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        float[] us = {m_5952_(), m_5952_(), m_5970_(), m_5970_()};
        float[] vs = {m_5950_(), m_5951_(), m_5951_(), m_5950_()};
        for (int i = 0; i < 4; i++) {
            buffer.m_5483_(px + corners[i][0] * s, py + corners[i][1] * s, pz).m_7421_(us[i], vs[i])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        }
    }

    public float m_5902_(float partialTick) {
        return f_107663_;
    }

    protected abstract float m_5970_();  // u0
    protected abstract float m_5952_();  // u1
    protected abstract float m_5951_();  // v0
    protected abstract float m_5950_();  // v1
}
