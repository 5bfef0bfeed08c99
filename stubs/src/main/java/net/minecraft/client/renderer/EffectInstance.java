// Stand-in of Minecraft 1.20.1 (not the game): a post-effect program; its uniforms and samplers keep what is set.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;

import net.minecraft.server.packs.resources.ResourceManager;

public class EffectInstance implements AutoCloseable {
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final Map<String, IntSupplier> samplers = new HashMap<>();

    public EffectInstance(ResourceManager resourceManager, String name) throws IOException {
        this.name = name;
    }

    public String m_108962_() { return name; }

    // Stand-in: every uniform name is known; it is made when first asked for.
    public AbstractUniform m_108960_(String uniformName) {
        return uniforms.computeIfAbsent(uniformName, Uniform::new);
    }

    public void m_108954_(String samplerName, IntSupplier textureId) {
        samplers.put(samplerName, textureId);
    }

    // Stand-in: the texture id bound to a sampler, -1 if none.
    public int standInSampler(String samplerName) {
        IntSupplier s = samplers.get(samplerName);
        return s == null ? -1 : s.getAsInt();
    }

    @Override
    public void close() {}
}
