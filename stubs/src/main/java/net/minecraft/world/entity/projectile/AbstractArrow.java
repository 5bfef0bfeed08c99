// Stand-in of Minecraft 1.20.1 (not the game): arrow flying by velocity with gravity and drag; hurts what it hits by speed x base damage, sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    /**
     * Nothing in this stub reads the pickup mode, so a stuck arrow is never picked up, unlike
     * Minecraft, where a player touching it collects it.
     */
    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0D;
    protected boolean f_36703_; // inGround
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    public void m_36781_(double damage) { baseDamage = damage; }
    public double m_36789_() { return baseDamage; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36703_) {
            // The arrow stays stuck even after its block is gone, unlike Minecraft, where it
            // starts falling again.
            if (!m_9236_().f_46443_ && ++life >= 1200) m_146870_();
            return;
        }
        Vec3 motion = m_20184_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_() || f_36703_) return;
        Vec3 now = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        now = now.m_82490_(0.99D);
        if (!m_20068_()) now = now.m_82520_(0.0D, -0.05D, 0.0D);
        m_20256_(now);
    }

    /** onHitEntity: damage = ceil(speed * base damage) as arrow damage; bounces back when refused. */
    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        Vec3 motion = m_20184_();
        // No critical-hit bonus or knockback is added here, unlike Minecraft's arrow.
        int damage = (int) Math.ceil(Math.max(0.0D, Math.min(motion.m_82553_() * baseDamage, Integer.MAX_VALUE)));
        Entity owner = m_19749_();
        if (target.m_6469_(m_269291_().arrow(this, owner == null ? this : owner), damage)) {
            m_146870_();
        } else {
            m_20256_(motion.m_82490_(-0.1D));
            m_146922_(m_146908_() + 180.0F);
            if (motion.m_82556_() < 1.0E-7D) m_146870_();
        }
    }

    /** onHitBlock: stops at the hit point and stays there. */
    @Override
    protected void m_8060_(BlockHitResult result) {
        Vec3 at = result.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        f_36703_ = true;
    }
}
