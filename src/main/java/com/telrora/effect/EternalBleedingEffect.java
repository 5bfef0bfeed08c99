package com.telrora.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Bleeding: only marks the wound. EternalBleeding deals the damage and keeps the effect on while
 *  the wound lasts, so the effect itself never ticks. */
public class EternalBleedingEffect extends MobEffect {

    public EternalBleedingEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
