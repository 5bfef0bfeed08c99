/*
 * Makes isPlayerCollidingWithAnythingNew return false while BlinkLock.isBlinking holds for the
 * listener's player; otherwise, or when m_142253_ gives null, the original check runs.
 */
package com.telrora.mixin;

import com.telrora.skill.BlinkLock;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerMovementBlinkMixin {

    @Inject(method = "isPlayerCollidingWithAnythingNew", at = @At("HEAD"), cancellable = true)
    private void telrora$allowBlink(CallbackInfoReturnable<Boolean> cir) {
        ServerPlayer player = ((ServerGamePacketListenerImpl) (Object) this).m_142253_();
        // The null check guards the call to BlinkLock.isBlinking; no value is set here, so the
        // original result stands.
        if (player == null) return;
        if (BlinkLock.isBlinking(player)) {
            cir.setReturnValue(false);
        }
    }
}
