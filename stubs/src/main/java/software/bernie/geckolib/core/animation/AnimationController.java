// Stand-in of GeckoLib 4 (not GeckoLib): a named controller whose predicate runs when it is updated.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected int transitionLength;
    private RawAnimation currentRawAnimation;
    private PlayState lastPlayState = PlayState.STOP;
    private boolean needsAnimationReload;
    private String triggeredAnimation;

    public AnimationController(T animatable, String name, AnimationStateHandler<T> handler) {
        this(animatable, name, 0, handler);
    }

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        // The transition length is stored but never read here, whereas GeckoLib blends into each
        // new animation over that many ticks.
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() { return name; }

    public void setAnimation(RawAnimation animation) {
        if (animation != currentRawAnimation || needsAnimationReload) {
            currentRawAnimation = animation;
            needsAnimationReload = false;
        }
    }

    public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }

    public void forceAnimationReset() {
        needsAnimationReload = true;
    }

    // Stand-in: true when the next setAnimation restarts (after forceAnimationReset).
    public boolean standInNeedsReload() { return needsAnimationReload; }

    // No triggerable animations are registered by controllers here; the request is remembered only.
    public boolean tryTriggerAnimation(String animName) {
        triggeredAnimation = animName;
        return false;
    }

    public String standInTriggered() { return triggeredAnimation; }

    // Stand-in: one update: runs the predicate and returns its PlayState.
    public PlayState standInTick(AnimationState<T> state) {
        lastPlayState = stateHandler.handle(state.withController(this));
        return lastPlayState;
    }

    public PlayState standInTick() {
        return standInTick(new AnimationState<>(animatable, 0F, 0F, 0F, false));
    }

    public boolean standInPlaying() { return lastPlayState == PlayState.CONTINUE && currentRawAnimation != null; }
}
