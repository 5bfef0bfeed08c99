/*
 * Makes canStandOnFluid return true for a Player when LiquidWalk.matches accepts the given fluid;
 * it never forces false, so non-players and unmatched fluids fall through to the original method.
 */
package com.telrora.mixin;

import com.telrora.adapt.LiquidWalk;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityFluidWalkMixin {

    @Inject(method = "canStandOnFluid", at = @At("HEAD"), cancellable = true)
    private void telrora$walkOnLiquid(FluidState fluid, CallbackInfoReturnable<Boolean> cir) {
        // Returns before any player check when fluid.m_76178_() is true, leaving that case to the
        // original method.
        if (fluid.m_76178_()) return;
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;
        if (!LiquidWalk.matches(player, fluid)) return;
        cir.setReturnValue(true);
    }
}
