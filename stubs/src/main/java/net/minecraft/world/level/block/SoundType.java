// Stand-in of Minecraft 1.20.1 (not the game): a block's sound set, by name only (no sound is played).
package net.minecraft.world.level.block;

public class SoundType {
    /** STONE */
    public static final SoundType f_56744_ = new SoundType("stone");
    /** SCULK_VEIN */
    public static final SoundType f_222474_ = new SoundType("sculk_vein");

    private final String name;

    private SoundType(String name) { this.name = name; }

    @Override public String toString() { return "SoundType{" + name + "}"; }
}
