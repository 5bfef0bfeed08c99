// Stand-in of Minecraft 1.20.1 (not the game): a render type is a name and, for entity types, a texture.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a name and an optional texture, without the vertex format, buffer size and GL setup
 * and clear state that the game's render types carry.
 */
public class RenderType {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    // The same name and texture give the same instance, so buffers can be kept per type.
    private static RenderType of(String name, ResourceLocation texture) {
        return CACHE.computeIfAbsent(name + "|" + texture, k -> new RenderType(name, texture));
    }

    public static RenderType m_110451_() { return of("solid", null); }
    public static RenderType m_110463_() { return of("cutout", null); }
    public static RenderType m_110504_() { return of("lines", null); }
    public static RenderType m_110458_(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return of("entity_translucent", texture); }
    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        return of("energy_swirl@" + u + "," + v, texture);
    }

    public String standInName() { return name; }
    public ResourceLocation standInTexture() { return texture; }

    @Override
    public String toString() { return "RenderType[" + name + (texture == null ? "" : ":" + texture) + "]"; }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture);
    }

    @Override
    public int hashCode() { return name.hashCode() * 31 + Objects.hashCode(texture); }
}
