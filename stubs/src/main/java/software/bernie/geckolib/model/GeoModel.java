// Stand-in of GeckoLib 4 (not GeckoLib): where an animatable's model, texture and animations live; runs its controllers.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<ResourceLocation, BakedGeoModel> baked = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);
    public abstract ResourceLocation getTextureResource(T animatable);
    public abstract ResourceLocation getAnimationResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return baked.computeIfAbsent(location, BakedGeoModel::new);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.m_110458_(texture);
    }

    // Updates the animatable's controllers for this instance (their predicates run).
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        animatable.getAnimatableInstanceCache().<T>getManagerForId(instanceId).standInTick(state);
    }
}
