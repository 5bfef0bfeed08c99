// Stand-in of Minecraft 1.20.1 (not the game): a client particle with position, velocity, age and lifetime; tick moves it.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel f_107208_;  // level
    protected double f_107209_, f_107210_, f_107211_;  // xo, yo, zo
    protected double f_107212_, f_107213_, f_107214_;  // x, y, z
    protected double f_107215_, f_107216_, f_107217_;  // xd, yd, zd
    protected boolean f_107218_;  // onGround
    protected boolean f_107219_ = true;  // hasPhysics
    protected boolean f_107220_;  // removed
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;  // age
    protected int f_107225_;  // lifetime
    protected float f_107226_;  // gravity
    protected float f_107227_ = 1F, f_107228_ = 1F, f_107229_ = 1F;  // rCol, gCol, bCol
    protected float f_107230_ = 1F;  // alpha
    protected float f_107231_, f_107204_;  // roll, oRoll
    protected float f_172258_ = 0.98F;  // friction

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107212_ = this.f_107209_ = x;
        this.f_107213_ = this.f_107210_ = y;
        this.f_107214_ = this.f_107211_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    // Stand-in: the given velocity is kept as is (no random spread).
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
    }

    public void m_172260_(double xd, double yd, double zd) {
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
    }

    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04D * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
        if (f_107218_) {
            f_107215_ *= 0.7D;
            f_107217_ *= 0.7D;
        }
    }

    // Moves by the given amount; falling into a block with a collision shape stops on its top (onGround).
    public void m_6257_(double dx, double dy, double dz) {
        f_107218_ = false;
        if (f_107219_ && dy < 0 && f_107208_ != null) {
            BlockPos at = BlockPos.m_274561_(f_107212_ + dx, f_107213_ + dy, f_107214_ + dz);
            if (!f_107208_.m_8055_(at).m_60812_(f_107208_, at).m_83281_() && f_107213_ >= at.m_123342_() + 1) {
                dy = at.m_123342_() + 1 - f_107213_;
                f_107218_ = true;
            }
        }
        f_107212_ += dx;
        f_107213_ += dy;
        f_107214_ += dz;
    }

    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType m_7556_();

    protected int m_6355_(float partialTick) {
        return 15728880;
    }

    public void m_107274_() { f_107220_ = true; }

    // Stand-in: plain reads for a driver.
    public double standInX() { return f_107212_; }
    public double standInY() { return f_107213_; }
    public double standInZ() { return f_107214_; }
    public int standInAge() { return f_107224_; }
    public int standInLifetime() { return f_107225_; }
}
