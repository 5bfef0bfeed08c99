// Stand-in of Minecraft 1.20.1 (not the game): a loot entry giving one item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    private LootItem(Item item, int weight, List<LootItemFunction> functions) {
        super(weight, functions);
        this.item = item;
    }

    /** Stand-in: the item this entry gives. */
    public Item standInItem() { return item; }

    @Override protected ItemStack standInStack() { return new ItemStack(item); }

    /** lootTableItem */
    public static Builder m_79579_(ItemLike item) { return new Builder(item.m_5456_()); }

    /**
     * Unlike vanilla, this builder offers no quality or conditions.
     */
    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;

        Builder(Item item) { this.item = item; }

        @Override protected Builder m_6897_() { return this; }
        @Override public LootPoolEntryContainer m_7512_() { return new LootItem(item, weight, functions); }
    }
}
