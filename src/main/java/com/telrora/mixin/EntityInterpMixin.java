/*
 * Intercepts LivingEntity.lerpTo for entities inside TimeSlow when self.m_9236_().m_5776_() is
 * true, handing the target position, yaw and pitch to EntityInterp.begin instead of the normal
 * interpolation. ClientTimeSlowMixin then advances it each tick through EntityInterp.step.
 */
package com.telrora.mixin;

import com.telrora.client.EntityInterp;
import com.telrora.skill.TimeSlow;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class EntityInterpMixin {

    @Inject(method = "lerpTo", at = @At("HEAD"), cancellable = true)
    private void telrora$stretchInterpolation(double x, double y, double z,
                                               float yaw, float pitch, int increments,
                                               boolean teleport, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!self.m_9236_().m_5776_()) return;
        if (self instanceof Projectile) return;
        if (!TimeSlow.isInside(self)) return;
        EntityInterp.begin(self, x, y, z, yaw, pitch);
        // Cancelling drops the increments and teleport arguments, which EntityInterp.begin never
        // receives.
        ci.cancel();
    }
}
