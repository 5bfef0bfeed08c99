// Stand-in of Minecraft 1.20.1 (not the game): buffers per render type; ending a batch draws nothing.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        private long drawnVertices;

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder b = builders.computeIfAbsent(type, t -> new BufferBuilder(256));
            if (!b.m_85732_()) b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
            return b;
        }

        public void m_109911_() {
            for (BufferBuilder b : builders.values()) end(b);
        }

        public void m_109912_(RenderType type) {
            BufferBuilder b = builders.get(type);
            if (b != null) end(b);
        }

        private void end(BufferBuilder b) {
            if (b.m_85732_()) drawnVertices += b.standInEnd();
        }

        // Stand-in: vertices passed through endBatch so far.
        public long standInDrawnVertices() { return drawnVertices; }

        // Stand-in: the buffer of the render type drawing this texture; null if none was asked for.
        public BufferBuilder standInBuilder(ResourceLocation texture) {
            for (Map.Entry<RenderType, BufferBuilder> e : builders.entrySet())
                if (texture.equals(e.getKey().standInTexture())) return e.getValue();
            return null;
        }
    }
}
