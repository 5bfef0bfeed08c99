// Stand-in of Minecraft 1.20.1 (not the game): bakes model layers from the registered layer definitions (and the vanilla player).
package net.minecraft.client.model.geom;

import java.util.function.Supplier;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraftforge.client.event.EntityRenderersEvent;

public class EntityModelSet {
    public ModelPart m_171103_(ModelLayerLocation layer) {
        Supplier<LayerDefinition> registered = EntityRenderersEvent.RegisterLayerDefinitions.standInLayers().get(layer);
        // Only registered layers and the vanilla player resolve; other vanilla layers throw here,
        // not in the game.
        LayerDefinition def = registered != null ? registered.get() : vanilla(layer);
        if (def == null) throw new IllegalArgumentException("No model for layer " + layer);
        return def.m_171564_();
    }

    private static LayerDefinition vanilla(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.f_171162_))
            return LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64);
        return null;
    }
}
