// Stand-in of Minecraft 1.20.1 (not the game): the spreading helper of a multiface block (nothing spreads here).
package net.minecraft.world.level.block;

public class MultifaceSpreader {
    private final MultifaceBlock block;

    public MultifaceSpreader(MultifaceBlock block) { this.block = block; }
}
