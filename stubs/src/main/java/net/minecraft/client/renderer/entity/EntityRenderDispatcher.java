// Stand-in of Minecraft 1.20.1 (not the game): finds each entity type's renderer (from the registered providers) and calls it.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

public class EntityRenderDispatcher {
    private final EntityModelSet modelSet = new EntityModelSet();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private boolean shouldRenderShadow = true;

    public EntityRenderDispatcher() {
    }

    // The renderer of the entity's type, made from its registered provider on first use; null if none.
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityType<?> type = entity.m_6095_();
        EntityRenderer<?> known = renderers.get(type);
        if (known == null) {
            // The game builds every renderer at resource reload; here each one is made from its
            // provider on first request.
            EntityRendererProvider<?> provider = EntityRenderersEvent.RegisterRenderers.standInProviders().get(type);
            if (provider == null) return null;
            known = provider.m_174009_(new EntityRendererProvider.Context(this, modelSet));
            renderers.put(type, known);
        }
        return (EntityRenderer<? super T>) known;
    }

    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        return renderer != null ? renderer.m_114505_(entity, partialTick) : LightTexture.m_109885_(0, 15);
    }

    /**
     * Unlike the game, this only translates and calls the renderer: no render offset, fire, shadow
     * or hitbox, and a type without a renderer is skipped.
     */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yRot, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yRot, partialTick, poseStack, buffers, packedLight);
        poseStack.m_85849_();
    }

    public void m_114468_(boolean renderShadow) {
        this.shouldRenderShadow = renderShadow;
    }

    public boolean standInRenderShadow() { return shouldRenderShadow; }

    public EntityModelSet standInModelSet() { return modelSet; }
}
