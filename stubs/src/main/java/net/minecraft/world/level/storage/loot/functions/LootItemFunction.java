// Stand-in of Minecraft 1.20.1 (not the game): a function applied to a loot entry's stack, and its builder.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public interface LootItemFunction {
    /** Stand-in: applies the function. */
    ItemStack standInApply(ItemStack stack, RandomSource random);

    interface Builder {
        /** build */
        LootItemFunction m_7453_();
    }
}
