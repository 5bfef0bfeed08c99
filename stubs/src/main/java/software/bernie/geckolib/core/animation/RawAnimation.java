// Stand-in of GeckoLib 4 (not GeckoLib): a sequence of named animation stages.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    /**
     * Loop types are plain strings here, while GeckoLib's stages hold Animation.LoopType values.
     */
    public record Stage(String animationName, String loopType) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) { return then(animationName, "play_once"); }
    public RawAnimation thenLoop(String animationName) { return then(animationName, "loop"); }

    private RawAnimation then(String animationName, String loopType) {
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() { return stages; }

    @Override
    public String toString() { return "RawAnimation" + stages; }
}
