// Stand-in of Minecraft 1.20.1 (not the game): mob with a target, goal selectors that only keep goals (no AI runs), persistence.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** createMobAttributes: living attributes + follow range 16 + attack knockback. */
    public static AttributeSupplier.Builder m_21552_() {
        return DefaultAttributes.standInLiving().m_22268_(Attributes.f_22277_, 16.0D).m_22266_(Attributes.f_22282_);
    }

    /** registerGoals: subclasses add their goals; nothing runs them. */
    protected void m_8099_() {}

    @Nullable
    public LivingEntity m_5448_() { return target; }

    /** setTarget: posts Forge's LivingChangeTargetEvent; cancelled keeps the old target, else takes the event's new target. */
    public void m_6710_(@Nullable LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public void m_21530_() { persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }

    /** doHurtTarget: hurts the target by the attack damage attribute with a mob-attack source. */
    @Override
    public boolean m_7327_(Entity entity) {
        float damage = m_21204_().m_22171_(Attributes.f_22281_) ? (float) m_21133_(Attributes.f_22281_) : 0.0F;
        return entity.m_6469_(m_269291_().m_269333_(this), damage);
    }
}
