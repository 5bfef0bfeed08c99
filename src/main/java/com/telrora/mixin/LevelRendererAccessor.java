/*
 * Generates a getter through Mixin that returns the PostChain held in LevelRenderer's entityEffect
 * field.
 */
package com.telrora.mixin;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.PostChain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {
    @Accessor("entityEffect")
    PostChain telrora$entityEffect();
}
