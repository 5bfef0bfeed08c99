/*
 * Flat ink splat drawn by HorizontalSpriteParticle with a random sprite and a quarter-turn angle.
 * For its 100 to 200 tick lifetime it sinks under gravity scaled by f_107226_, with damping and
 * extra horizontal drag while f_107218_ is set. Afterwards it fades by lowering f_107230_ by 0.01
 * per tick until it reaches zero. It is removed at any point when the block below is air or passes
 * m_247087_. m_5902_ grows its size from zero over the first twelfth of its life.
 */
package com.telrora.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public class ShadowSplatParticle extends HorizontalSpriteParticle {
    public ShadowSplatParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.f_107225_ = this.f_107223_.m_216339_(100, 200);
        this.f_107231_ = this.f_107223_.m_216339_(0, 3) * ((float)Math.PI / 2F);
        this.f_107663_ = 0.25F;
        this.f_107226_ = 1.0F;
        this.f_172258_ = 0.98F;
        this.m_172260_(0.0D, 0.0D, 0.0D);
        this.m_108337_(sprites.m_213979_(this.f_107223_));
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // Once past f_107225_ the splat stops moving and only fades: starting from 1.0, it takes
        // about 100 more ticks.
        if (this.f_107224_++ >= this.f_107225_) {
            this.f_107230_ -= 0.01F;
            if (this.f_107230_ <= 0.0F) {
                this.m_107274_();
            }
        } else {
            // Gravity is 0.04 × f_107226_. After the move every component is multiplied by
            // f_172258_ (0.98), and while f_107218_ is set the horizontal speed is also multiplied
            // by 0.7, for 0.686 per tick.
            this.f_107216_ -= 0.04D * this.f_107226_;
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            this.f_107215_ *= this.f_172258_;
            this.f_107216_ *= this.f_172258_;
            this.f_107217_ *= this.f_172258_;
            if (this.f_107218_) {
                this.f_107215_ *= 0.7D;
                this.f_107217_ *= 0.7D;
            }
        }

        // The block one below the current position is checked every tick, including during the
        // fade.
        BlockState below = this.f_107208_.m_8055_(
                BlockPos.m_274561_(this.f_107212_, this.f_107213_ - 1.0D, this.f_107214_));
        if (below.m_60795_() || below.m_247087_()) {
            this.m_107274_();
        }
    }

    @Override
    public float m_5902_(float partialTick) {
        // The size factor is min(1, 12 × progress). With f_107225_ 120 at age 5 it is 12 × 5 / 120
        // = 0.5, half size, and from age 10 on it stays at full size.
        return super.m_5902_(partialTick) * Mth.m_14036_(12.0F * this.progress(partialTick), 0.0F, 1.0F);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            // The velocity arguments are dropped, and the constructor zeroes velocity as well.
            return new ShadowSplatParticle(level, x, y, z, this.sprites);
        }
    }
}
