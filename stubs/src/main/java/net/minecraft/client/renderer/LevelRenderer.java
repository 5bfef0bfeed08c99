// Stand-in of Minecraft 1.20.1 (not the game): the level renderer's entity outline chain; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LevelRenderer {
    private PostChain f_109412_;

    public LevelRenderer() {
        try {
            f_109412_ = new PostChain(null, null, null, new ResourceLocation("shaders/post/entity_outline.json"));
        } catch (Exception e) {
            f_109412_ = null;
        }
    }

    public boolean m_109817_() {
        return f_109412_ != null && Minecraft.m_91087_().f_91074_ != null;
    }

    // Stand-in: the outline chain (the mod reaches it through its accessor mixin).
    public PostChain standInEntityEffect() { return f_109412_; }

    public static void m_285900_(PoseStack poseStack, VertexConsumer consumer, VoxelShape shape,
                                 double x, double y, double z, float r, float g, float b, float a, boolean normals) {
    }
}
