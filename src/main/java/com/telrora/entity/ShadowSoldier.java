/*
 * Defines a temporary melee mob that holds a blade, can copy six attributes from a player and is
 * removed after LIFETIME ticks. mirrorOwner sets each copied base to the player's value minus the
 * blade's additive bonuses, scales f_22279_ by SPEED_FACTOR, then resets health. Every 20 server
 * ticks it looks up its WheelEntity by id and spawns a new one if that fails, and it discards the
 * wheel when it is removed itself. It refuses damage whose source entities are players or other
 * shadow soldiers, and it sets the target's f_19802_ to 0 before each attack.
 */
package com.telrora.entity;

import com.telrora.registry.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/** A temporary shadow fighter that can mirror a player's attributes. */
public class ShadowSoldier extends PathfinderMob {

    /**
     * 3600 ticks is three minutes at 20 ticks per second, compared against f_19797_ in m_8119_.
     */
    private static final int LIFETIME = 3600;

    /**
     * mirrorOwner skips any of these the player has no instance for.
     */
    private static final Attribute[] MIRRORED = {
            Attributes.f_22276_, Attributes.f_22284_, Attributes.f_22285_,
            Attributes.f_22279_, Attributes.f_22281_, Attributes.f_22283_
    };

    /**
     * Applied only to the mirrored f_22279_ value: 0.1 from the player becomes 0.16.
     */
    private static final double SPEED_FACTOR = 1.6D;

    /**
     * -1 means no wheel has been spawned by this soldier.
     */
    private int wheelId = -1;

    public ShadowSoldier(EntityType<? extends ShadowSoldier> type, Level level) {
        super(type, level);
        // The blade is equipped at construction, so weaponBonus has modifiers to subtract when
        // mirrorOwner runs.
        m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TELRORA_BLADE.get()));
        m_21530_();
    }

    /**
     * These bases hold until mirrorOwner overwrites the mirrored six; f_22277_ and f_22278_ are
     * not mirrored and keep 40 and 1.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22283_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public void mirrorOwner(Player owner) {
        for (Attribute attribute : MIRRORED) {
            // A skipped attribute keeps its base from createAttributes.
            if (!owner.m_21204_().m_22171_(attribute)) continue;
            AttributeInstance own = m_21051_(attribute);
            if (own == null) continue;
            // The player's total already counts their own gear, and the soldier's blade adds its
            // bonus on top of the base, so that bonus is removed first: 12 minus a blade bonus of
            // 7 sets a base of 5.
            double value = owner.m_21133_(attribute) - weaponBonus(attribute);
            if (attribute == Attributes.f_22279_) value *= SPEED_FACTOR;
            // Clamped so a bonus larger than the player's value never yields a negative base.
            own.m_22100_(Math.max(0.0D, value));
        }
        // Runs after the loop so m_21233_ reflects the newly set bases.
        m_21153_(m_21233_());
    }

    private double weaponBonus(Attribute attribute) {
        double sum = 0.0D;
        for (AttributeModifier modifier
                : m_21205_().m_41638_(EquipmentSlot.MAINHAND).get(attribute)) {
            // Only ADDITION modifiers are summed; multiplying modifiers are not subtracted.
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                sum += modifier.m_22218_();
            }
        }
        return sum;
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new ShadowMeleeGoal(this));
        f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 24.0F));
        f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
    }

    /** Melee goal with 4x reach and half the attack interval (at least 4 ticks). */
    private static final class ShadowMeleeGoal extends MeleeAttackGoal {
        ShadowMeleeGoal(PathfinderMob mob) {
            // 1.5 is the speed modifier while chasing; true keeps pursuit going without line of
            // sight.
            super(mob, 1.5D, true);
        }

        @Override
        protected double m_6639_(LivingEntity target) {
            return super.m_6639_(target) * 4.0D;
        }

        @Override
        protected int m_25566_() {
            // Halves the interval with a floor of 4: 20 becomes 10, while 6 would give 3 and is
            // raised to 4.
            return Math.max(4, super.m_25566_() / 2);
        }
    }

    @Override
    public boolean m_7327_(@NotNull Entity target) {
        if (target instanceof LivingEntity living) {
            // Set to 0 before delegating, so the value left by a previous hit is not in effect for
            // this one.
            living.f_19802_ = 0;
        }
        return super.m_7327_(target);
    }

    public void assignTarget(LivingEntity target) {
        // Calls m_6710_ only when the target actually changes.
        if (m_5448_() != target) m_6710_(target);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The lifetime check and wheel upkeep are server-only.
        if (m_9236_().f_46443_) return;

        // Strict greater-than keeps the soldier through tick 3600 and removes it at 3601.
        if (f_19797_ > LIFETIME) {
            m_146870_();
            return;
        }
        // The wheel is checked every 20 ticks rather than every tick.
        if (f_19797_ % 20 == 0) {
            ensureWheel();
        }
    }

    /** Respawns the attached wheel when it is missing or removed. */
    private void ensureWheel() {
        // An id that resolves to nothing or to a removed entity falls through, and a new wheel is
        // spawned.
        if (wheelId != -1) {
            Entity wheel = m_9236_().m_6815_(wheelId);
            if (wheel != null && !wheel.m_213877_()) return;
        }
        WheelEntity wheel = new WheelEntity(this, true);
        wheelId = wheel.m_19879_();
        m_9236_().m_7967_(wheel);
    }

    @Override
    public void m_142687_(@NotNull RemovalReason reason) {
        // Server-side, the linked wheel is discarded before the superclass finishes removal.
        if (!m_9236_().f_46443_ && wheelId != -1) {
            Entity wheel = m_9236_().m_6815_(wheelId);
            if (wheel != null && !wheel.m_213877_()) wheel.m_146870_();
        }
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        // Both source entities are checked, so a player or soldier is refused whether it is the
        // cause or the direct damager.
        if (source.m_7639_() instanceof Player) return false;
        if (source.m_7640_() instanceof Player) return false;
        if (source.m_7639_() instanceof ShadowSoldier) return false;
        if (source.m_7640_() instanceof ShadowSoldier) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }
}
