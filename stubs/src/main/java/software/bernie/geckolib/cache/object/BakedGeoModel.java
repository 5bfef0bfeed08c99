// Stand-in of GeckoLib 4 (not GeckoLib): a baked geo model; holds no bones (no geometry is loaded).
package software.bernie.geckolib.cache.object;

import net.minecraft.resources.ResourceLocation;

public class BakedGeoModel {
    private final ResourceLocation source;

    public BakedGeoModel(ResourceLocation source) {
        this.source = source;
    }

    public ResourceLocation standInSource() { return source; }
}
