/*
 * Generates a getter through Mixin that returns the list held in PostChain's passes field, typed
 * as List<PostPass>.
 */
package com.telrora.mixin;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PostChain.class)
public interface PostChainAccessor {
    @Accessor("passes")
    List<PostPass> telrora$getPasses();
}
