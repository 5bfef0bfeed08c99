// Stand-in of Minecraft 1.20.1 (not the game): a loot entry giving nothing.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class EmptyLootItem extends LootPoolEntryContainer {
    private EmptyLootItem(int weight, List<LootItemFunction> functions) { super(weight, functions); }

    @Override protected ItemStack standInStack() { return null; }

    /** emptyItem */
    public static Builder m_79533_() { return new Builder(); }

    /**
     * Vanilla's builder also sets quality and conditions; this one cannot.
     */
    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        @Override protected Builder m_6897_() { return this; }
        @Override public LootPoolEntryContainer m_7512_() { return new EmptyLootItem(weight, functions); }
    }
}
