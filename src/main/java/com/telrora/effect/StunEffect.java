/*
 * Registers a harmful effect whose constructor attaches an attribute modifier of -1.0 with
 * MULTIPLY_TOTAL, and whose m_6742_ zeroes an entity's horizontal motion while keeping only
 * downward vertical motion.
 */
package com.telrora.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Stun: cancels horizontal movement every tick and applies a -100%
 *  movement speed modifier. */
public class StunEffect extends MobEffect {

    private static final String SPEED_MODIFIER = "3f1c8a54-9e02-4b7d-8a61-c05e2d9f7b13";

    public StunEffect() {
        super(MobEffectCategory.HARMFUL, 0x2B0F45);
        // MULTIPLY_TOTAL with -1.0 multiplies the attribute's final value by (1 + -1.0) = 0, so a
        // value of 0.1 ends at 0.0 whatever other modifiers add.
        m_19472_(Attributes.f_22279_, SPEED_MODIFIER, -1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier, so this check never skips a call to
        // m_6742_.
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        Vec3 motion = entity.m_20184_();
        // Math.min keeps a falling velocity such as -0.4 but clamps an upward value such as 0.42
        // to 0, so the entity can still drop but not rise.
        entity.m_20334_(0.0, Math.min(motion.f_82480_, 0.0), 0.0);
        entity.f_19864_ = true;
    }
}
