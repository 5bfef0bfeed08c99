// Stand-in of Minecraft 1.20.1 (not the game): firework rocket rising for its flight time, then gone (no explosion damage).
package net.minecraft.world.entity.projectile;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FireworkRocketEntity extends Projectile {
    private int life;
    private int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.f_20451_, level);
        ThreadLocalRandom r = ThreadLocalRandom.current();
        int flight = 1;
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("Fireworks")) flight += tag.m_128469_("Fireworks").m_128445_("Flight");
        this.lifetime = 10 * flight + r.nextInt(6) + r.nextInt(7);
        m_6034_(x, y, z);
        m_20334_(r.nextGaussian() * 0.001D, 0.05D, r.nextGaussian() * 0.001D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * 1.15D, v.f_82480_ + 0.04D, v.f_82481_ * 1.15D);
        v = m_20184_();
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        // The rocket is never tested for hits on its way, unlike Minecraft, where hitting a block
        // or entity ends its flight early.
        if (++life > lifetime && !m_9236_().f_46443_) m_146870_();
    }
}
