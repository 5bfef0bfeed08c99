/*
 * Makes isPushedByFluid return false for any Player whose LiquidWalk.currentMask is nonzero; for
 * every other entity, and for a mask of 0, the original method runs unchanged.
 */
package com.telrora.mixin;

import com.telrora.adapt.LiquidWalk;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityFluidPushMixin {

    @Inject(method = "isPushedByFluid", at = @At("HEAD"), cancellable = true)
    private void telrora$noFluidPush(CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof Player player)) return;
        if (LiquidWalk.currentMask(player) == 0) return;
        cir.setReturnValue(false);
    }
}
