/*
 * Generates a getter through Mixin that returns the NativeImage stored in LightTexture's
 * lightPixels field.
 */
package com.telrora.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LightTexture.class)
public interface LightTextureAccessor {
    @Accessor("lightPixels")
    NativeImage telrora$getLightPixels();
}
