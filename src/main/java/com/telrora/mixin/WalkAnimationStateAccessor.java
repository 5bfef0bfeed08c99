/*
 * Generates a Mixin getter and setter for the position float in WalkAnimationState, letting
 * callers read or overwrite it.
 */
package com.telrora.mixin;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WalkAnimationState.class)
public interface WalkAnimationStateAccessor {

    @Accessor("position")
    float telrora$getPosition();

    @Accessor("position")
    void telrora$setPosition(float position);
}
