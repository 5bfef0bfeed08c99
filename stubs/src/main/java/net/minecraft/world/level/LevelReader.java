// Stand-in of Minecraft 1.20.1 (not the game): a level read for blocks and fluids.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
