// Stand-in of Forge 47 (not Forge): runs side code; the client is always present in the stand-in.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;

import java.util.function.Supplier;

public final class DistExecutor {
    private DistExecutor() {}

    public static Dist dist() { return Dist.CLIENT; }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == dist()) toRun.get().run();
    }
}
