/*
 * Stationary, full-bright ripple drawn flat by HorizontalSpriteParticle and tinted with red 1,
 * green 0 and blue 0.353. Its velocity is zeroed at creation. Each tick only ages it, re-picks its
 * sprite from the set through m_108339_, and removes it once f_107224_ exceeds f_107225_. Size and
 * lifetime draw on one shared random range, so larger ripples tend to live longer.
 */
package com.telrora.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

public class ShadowRippleParticle extends HorizontalSpriteParticle {
    private final SpriteSet sprites;

    public ShadowRippleParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.emissive = true;
        this.sprites = sprites;
        // Spawn velocity is discarded, so the ripple stays where it was created.
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        // range is 1 to 10. With range 10 and a float of 0.5, f_107663_ is scaled by 1 + 0.5 / 10
        // × 10 = 1.5 and f_107225_ lies between 10 and 19.
        int range = 1 + this.f_107223_.m_188503_(10);
        this.f_107663_ *= 1.0F + this.f_107223_.m_188501_() / 10.0F * (float)range;
        this.f_107225_ = 10 + this.f_107223_.m_188503_(range);
        this.f_107227_ = 1.0F;
        this.f_107228_ = 0.0F;
        this.f_107229_ = 0.353F;
        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // m_108339_ runs after the increment, on every tick, and removal uses a strict
        // greater-than.
        this.f_107224_++;
        this.m_108339_(this.sprites);
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        if (this.f_107224_ > this.f_107225_) {
            this.m_107274_();
        }
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new ShadowRippleParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
