/*
 * Adds per-projectile homing state to Projectile. At the start of each tick
 * ProjectileHoming.applySpeedBoost runs. At the end, the projectile either steers toward a tracked
 * target id or, once it stops moving, releases it.
 */
package com.telrora.mixin;

import com.telrora.skill.ProjectileHoming;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Projectile.class)
public abstract class ProjectileHomingMixin {

    /**
     * -1 marks no target; steer receives the previous id, and its return is stored for the next
     * tick.
     */
    @Unique
    private int telrora$homingTarget = -1;

    @Unique
    private Vec3 telrora$lastPos;

    @Inject(method = "tick", at = @At("HEAD"))
    private void telrora$speedBoost(CallbackInfo ci) {
        ProjectileHoming.applySpeedBoost((Projectile) (Object) this);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void telrora$homingTick(CallbackInfo ci) {
        Projectile self = (Projectile) (Object) this;
        Vec3 pos = self.m_20182_();
        // A null lastPos on the first tick counts as moving; after that, an m_82557_ value of
        // 1.0E-6 or less between ticks counts as stopped.
        boolean moving = telrora$lastPos == null || pos.m_82557_(telrora$lastPos) > 1.0E-6;
        telrora$lastPos = pos;
        if (moving) {
            telrora$homingTarget = ProjectileHoming.steer(self, telrora$homingTarget);
        } else {
            ProjectileHoming.release(self);
            telrora$homingTarget = -1;
        }
    }
}
