// Stand-in of Minecraft 1.20.1 (not the game): a loot pool entry (weight and functions) and its builder.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public abstract class LootPoolEntryContainer {
    private final int weight;
    private final List<LootItemFunction> functions;

    protected LootPoolEntryContainer(int weight, List<LootItemFunction> functions) {
        this.weight = weight;
        this.functions = List.copyOf(functions);
    }

    /** Stand-in: the weight and functions of this entry. */
    public int standInWeight() { return weight; }
    public List<LootItemFunction> standInFunctions() { return functions; }

    /** Stand-in: adds what this entry gives (after its functions) to {@code out}. */
    public void standInCreate(RandomSource random, List<ItemStack> out) {
        ItemStack stack = standInStack();
        if (stack == null) return;
        for (LootItemFunction f : functions) stack = f.standInApply(stack, random);
        out.add(stack);
    }

    protected abstract ItemStack standInStack();

    public abstract static class Builder<T extends Builder<T>> {
        protected int weight = 1;
        protected final List<LootItemFunction> functions = new ArrayList<>();

        protected abstract T m_6897_();

        /** setWeight */
        public T m_79707_(int weight) { this.weight = weight; return m_6897_(); }
        /** apply */
        public T m_79078_(LootItemFunction.Builder function) { functions.add(function.m_7453_()); return m_6897_(); }
        /** build */
        public abstract LootPoolEntryContainer m_7512_();
    }
}
