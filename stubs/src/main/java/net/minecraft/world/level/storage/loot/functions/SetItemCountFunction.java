// Stand-in of Minecraft 1.20.1 (not the game): sets the count of a loot stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction implements LootItemFunction {
    private final NumberProvider count;

    private SetItemCountFunction(NumberProvider count) { this.count = count; }

    /** setCount */
    public static LootItemFunction.Builder m_165412_(NumberProvider count) { return () -> new SetItemCountFunction(count); }

    @Override public ItemStack standInApply(ItemStack stack, RandomSource random) {
        // Always replaces the count; vanilla's add variant adds to it instead.
        stack.m_41764_(Math.round(count.standInValue(random)));
        return stack;
    }
}
