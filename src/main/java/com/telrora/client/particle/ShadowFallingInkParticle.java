/*
 * Falling ink drip. The inherited tick moves it, and afterwards the drip is removed and a
 * SHADOW_SPLAT is spawned at its position once it touches something (f_107218_) or is below the
 * surface of a fluid. At creation f_107226_ is set to 1.0, f_107663_ is reduced by a quarter, the
 * lifetime is drawn between 80 and 120, and f_107231_ is snapped to a multiple of a quarter turn.
 * The Provider builds each drip from its shared SpriteSet.
 */
package com.telrora.client.particle;

import com.telrora.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.material.FluidState;

public class ShadowFallingInkParticle extends TextureSheetParticle {
    public ShadowFallingInkParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.f_107226_ = 1.0F;
        this.f_107663_ *= 0.75F;
        this.f_107225_ = this.f_107223_.m_216339_(80, 120);
        // m_216339_(0, 3) times π/2 gives a right-angle multiple, for example 2 gives π. f_107204_
        // gets the same value, so both hold that angle from the first frame.
        this.f_107231_ = this.f_107223_.m_216339_(0, 3) * ((float)Math.PI / 2F);
        this.f_107204_ = this.f_107231_;
        this.m_108337_(sprites.m_213979_(this.f_107223_));
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Nothing happens while f_107220_ is set. The splat's y gets a random lift below 0.005, so
        // splats spawned at one height sit at slightly different heights.
        if (!this.f_107220_ && (this.f_107218_ || this.inFluid())) {
            this.m_107274_();
            this.f_107208_.m_7106_(ModParticles.SHADOW_SPLAT.get(), this.f_107212_, this.f_107213_ + this.f_107223_.m_188501_() * 0.005F, this.f_107214_, 0.0D, 0.0D, 0.0D);
        }
    }

    private boolean inFluid() {
        BlockPos at = BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_);
        FluidState fluid = this.f_107208_.m_6425_(at);
        // An empty fluid state means there is nothing to sink into.
        if (fluid.m_76178_()) {
            return false;
        } else {
            // Inside a fluid block the drip counts as submerged only below the fluid's surface:
            // for block y 64 and an m_76155_ height of 0.5, that means y below 64.5.
            return this.f_107213_ < at.m_123342_() + fluid.m_76155_(this.f_107208_, at);
        }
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
            return new ShadowFallingInkParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
