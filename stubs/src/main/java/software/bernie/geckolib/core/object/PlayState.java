// Stand-in of GeckoLib 4 (not GeckoLib): whether a controller keeps playing.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
