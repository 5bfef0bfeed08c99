// Stand-in of Minecraft 1.20.1 (not the game): a number for loot rolls and counts.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    /** Stand-in: the number (vanilla's getFloat without a loot context). */
    float standInValue(RandomSource random);
}
