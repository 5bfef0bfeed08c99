// Stand-in of Minecraft 1.20.1 (not the game): a named shader whose uniforms keep what is set on them.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    // Stand-in: compiles nothing, so no program file is needed.
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
    }

    public String standInName() { return name; }

    // Stand-in: every uniform name is known; it is made when first asked for.
    public Uniform m_173348_(String uniformName) {
        return uniforms.computeIfAbsent(uniformName, Uniform::new);
    }

    @Override
    public void close() {}
}
