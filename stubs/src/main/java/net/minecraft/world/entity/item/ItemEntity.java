// Stand-in of Minecraft 1.20.1 (not the game): a dropped item stack in the world (falls, ages out after 6000 ticks).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, Math.random() * 0.2 - 0.1, 0.2, Math.random() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_146922_((float) (Math.random() * 360.0));
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { this.item = stack; }
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public void m_32060_() { pickupDelay = 10; }
    public boolean m_32063_() { return pickupDelay > 0; }
    public int standInAge() { return age; }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (!m_20068_() && !m_20096_() && standInGroundBelow()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        standInMoveByVelocity();
        Vec3 v = m_20184_();
        // Ground drag is a fixed 0.588, while the game uses the friction of the block below times
        // 0.98 and also merges nearby stacks.
        double drag = m_20096_() ? 0.588 : 0.98;
        m_20334_(v.f_82479_ * drag, m_20096_() ? 0.0 : v.f_82480_ * 0.98, v.f_82481_ * drag);
        if (age != -32768) age++;
        // The stack despawns at 6000 ticks with no Forge lifespan field or ItemExpireEvent, both
        // of which the game has.
        if (!m_9236_().f_46443_ && age >= 6000) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        pickupDelay = tag.m_128448_("PickupDelay");
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }
}
