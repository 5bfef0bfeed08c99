// Stand-in of Minecraft 1.20.1 (not the game): the vanilla fluids, registered with their water/lava tags.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = register("empty", new Fluid(false), null);
    /** FLOWING_WATER, WATER */
    public static final Fluid f_76192_ = register("flowing_water", new Fluid(false), FluidTags.f_13131_);
    public static final Fluid f_76193_ = register("water", new Fluid(true), FluidTags.f_13131_);
    /** FLOWING_LAVA, LAVA */
    public static final Fluid f_76194_ = register("flowing_lava", new Fluid(false), FluidTags.f_13132_);
    public static final Fluid f_76195_ = register("lava", new Fluid(true), FluidTags.f_13132_);

    private static Fluid register(String id, Fluid fluid, TagKey<Fluid> tag) {
        Holder.Reference<Fluid> holder = BuiltInRegistries.f_257020_.standInRegister(new ResourceLocation(id), fluid);
        if (tag != null) holder.standInTags().add(tag);
        return fluid;
    }

    /** the still/flowing counterpart of a fluid (itself for empty) */
    static Fluid standInOther(Fluid f) {
        if (f == f_76192_) return f_76193_;
        if (f == f_76193_) return f_76192_;
        if (f == f_76194_) return f_76195_;
        if (f == f_76195_) return f_76194_;
        return f;
    }
}
