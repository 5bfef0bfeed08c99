// Stand-in of GeckoLib 4 (not GeckoLib): the controllers one animatable registered, by name.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<? extends GeoAnimatable> c : registrar.controllers())
            controllers.put(c.getName(), (AnimationController<T>) c);
    }

    public Map<String, AnimationController<T>> getAnimationControllers() { return controllers; }

    /**
     * A null controller name triggers nothing here, while GeckoLib then tries each controller in
     * turn until one takes the animation.
     */
    public void tryTriggerAnimation(String controllerName, String animName) {
        AnimationController<T> c = controllers.get(controllerName);
        if (c != null) c.tryTriggerAnimation(animName);
    }

    // Stand-in: updates every controller with the given state.
    public void standInTick(AnimationState<T> state) {
        for (AnimationController<T> c : controllers.values()) c.standInTick(state);
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        @SafeVarargs
        public final ControllerRegistrar add(AnimationController<? extends GeoAnimatable>... toAdd) {
            controllers.addAll(List.of(toAdd));
            return this;
        }
    }
}
