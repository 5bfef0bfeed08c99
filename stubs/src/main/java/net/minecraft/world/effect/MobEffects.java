// Stand-in of Minecraft 1.20.1 (not the game): the vanilla effects the mod names, registered in BuiltInRegistries.MOB_EFFECT.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    private static final MobEffectCategory GOOD = MobEffectCategory.BENEFICIAL, BAD = MobEffectCategory.HARMFUL;

    public static final MobEffect f_19596_ = reg("speed", new MobEffect(GOOD, 3402751)
            .m_19472_(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19597_ = reg("slowness", new MobEffect(BAD, 9154528)
            .m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19598_ = reg("haste", new MobEffect(GOOD, 14270531)
            .m_19472_(Attributes.f_22283_, "AF8B6E3F-3328-4C0A-AA36-5BA2BB9DBEF3", 0.1, Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19599_ = reg("mining_fatigue", new MobEffect(BAD, 4866583)
            .m_19472_(Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1, Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19600_ = reg("strength", new MobEffect(GOOD, 16762624)
            .m_19472_(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0, Operation.ADDITION));
    public static final MobEffect f_19603_ = reg("jump_boost", new MobEffect(GOOD, 16646020));
    public static final MobEffect f_19604_ = reg("nausea", new MobEffect(BAD, 5578058));
    public static final MobEffect f_19605_ = reg("regeneration", new Periodic(GOOD, 13458603, 50, false));
    public static final MobEffect f_19606_ = reg("resistance", new MobEffect(GOOD, 9520880));
    public static final MobEffect f_19607_ = reg("fire_resistance", new MobEffect(GOOD, 16750848));
    public static final MobEffect f_19608_ = reg("water_breathing", new MobEffect(GOOD, 10017472));
    public static final MobEffect f_19610_ = reg("blindness", new MobEffect(BAD, 2039587));
    public static final MobEffect f_19611_ = reg("night_vision", new MobEffect(GOOD, 12779366));
    /**
     * Hunger has no tick action here, unlike Minecraft, where it adds food exhaustion to a player
     * every tick, more at higher amplifiers.
     */
    public static final MobEffect f_19612_ = reg("hunger", new MobEffect(BAD, 5797459));
    public static final MobEffect f_19613_ = reg("weakness", new MobEffect(BAD, 4738376)
            .m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, Operation.ADDITION));
    public static final MobEffect f_19614_ = reg("poison", new Periodic(BAD, 8889187, 25, true));
    /**
     * Wither is a plain effect here with no periodic damage, unlike Minecraft, where it hurts the
     * entity with wither damage at an interval that shortens as the amplifier rises.
     */
    public static final MobEffect f_19615_ = reg("wither", new MobEffect(BAD, 7561558));
    public static final MobEffect f_19616_ = reg("health_boost", new MobEffect(GOOD, 16284963)
            .m_19472_(Attributes.f_22276_, "5D6F0BA2-1186-46AC-B896-C61C5CEE99CC", 4.0, Operation.ADDITION));
    /**
     * Absorption grants no absorption hearts when applied here, unlike Minecraft.
     */
    public static final MobEffect f_19617_ = reg("absorption", new MobEffect(GOOD, 2445989));
    public static final MobEffect f_19618_ = reg("saturation", new MobEffect(GOOD, 16262179));
    public static final MobEffect f_19620_ = reg("levitation", new MobEffect(BAD, 13565951));
    /**
     * Luck and unluck carry no attribute modifier here, unlike Minecraft, where they raise or
     * lower the luck attribute by one.
     */
    public static final MobEffect f_19621_ = reg("luck", new MobEffect(GOOD, 5882118));
    public static final MobEffect f_19590_ = reg("unluck", new MobEffect(BAD, 12624973));
    public static final MobEffect f_19591_ = reg("slow_falling", new MobEffect(GOOD, 15978425));
    public static final MobEffect f_19592_ = reg("conduit_power", new MobEffect(GOOD, 1950417));
    public static final MobEffect f_19593_ = reg("dolphins_grace", new MobEffect(GOOD, 8954814));
    public static final MobEffect f_19595_ = reg("hero_of_the_village", new MobEffect(GOOD, 4521796));
    public static final MobEffect f_216964_ = reg("darkness", new MobEffect(BAD, 2696993));

    private static MobEffect reg(String name, MobEffect effect) {
        return Registry.m_122965_(BuiltInRegistries.f_256974_, new ResourceLocation("minecraft", name), effect);
    }

    /** Regeneration heals 1, poison hurts 1 (magic, never below 1 health), every (interval >> amplifier) ticks. */
    private static final class Periodic extends MobEffect {
        private final int interval;
        private final boolean harm;

        Periodic(MobEffectCategory category, int color, int interval, boolean harm) {
            super(category, color);
            this.interval = interval;
            this.harm = harm;
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || duration % every == 0;
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            if (!harm) {
                if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
            } else if (entity.m_21223_() > 1.0F) {
                entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
            }
        }
    }
}
