/*
 * Falling droplet that moves with its spawn velocity. Each tick m_5989_ does one of three things.
 * It removes the particle once f_107225_ ticks have passed. If f_107218_ is set, it checks the
 * block at the current position, spawns a SHADOW_RIPPLE there when that block is SHADOW_INK, and
 * then removes itself. Otherwise it damps horizontal speed, applies gravity and moves through
 * m_6257_. m_6355_ returns a fixed full-bright light value, and the Provider builds each droplet
 * from its shared SpriteSet.
 */
package com.telrora.client.particle;

import com.telrora.registry.ModBlocks;
import com.telrora.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;

public class ShadowDropletParticle extends TextureSheetParticle {
    public ShadowDropletParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        // Upper bound of 500 ticks before removal, even if the droplet never touches anything.
        this.f_107225_ = 500;
        this.f_107663_ = 0.05F;
        // One random sprite is picked at spawn and kept, since the tick never changes it.
        this.m_108337_(sprites.m_213979_(this.f_107223_));
    }

    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // The comparison uses f_107224_ before the increment.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
        } else if (this.f_107218_) {
            BlockPos landed = BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_);
            if (this.f_107208_.m_8055_(landed).m_60713_(ModBlocks.SHADOW_INK.get())) {
                // The ripple's y is rounded to the nearest whole number plus 0.01, so a droplet at
                // y 63.4 puts its ripple at 63.01, just above a surface at that height.
                this.f_107208_.m_7106_(ModParticles.SHADOW_RIPPLE.get(), this.f_107212_, (float)Math.round(this.f_107213_) + 0.01F, this.f_107214_, 0.0D, 0.0D, 0.0D);
            }

            this.m_107274_();
        } else {
            // Horizontal speed keeps 99% each tick while vertical speed loses 0.05, so a vy of 0.3
            // becomes 0.25, then 0.2.
            this.f_107215_ *= 0.99D;
            this.f_107216_ -= 0.05D;
            this.f_107217_ *= 0.99D;
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        }
    }
    @Override
    protected int m_6355_(float partialTick) {
        // 15728880 is 0xF000F0, the same full-bright value HorizontalSpriteParticle uses for
        // emissive sprites.
        return 15728880;
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new ShadowDropletParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
