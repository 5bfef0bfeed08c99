// Stand-in of Minecraft 1.20.1 (not the game): a loot pool (rolls and weighted entries) and its builder.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final NumberProvider rolls;
    private final List<LootPoolEntryContainer> entries;

    private LootPool(NumberProvider rolls, List<LootPoolEntryContainer> entries) {
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
    }

    /** lootPool */
    public static Builder m_79043_() { return new Builder(); }

    /** Stand-in: the entries and rolls of this pool. */
    public List<LootPoolEntryContainer> standInEntries() { return entries; }
    public NumberProvider standInRolls() { return rolls; }

    /** Stand-in: one weighted pick per roll; adds what the picked entries give. */
    public void standInRoll(RandomSource random, List<ItemStack> out) {
        int total = 0;
        for (LootPoolEntryContainer e : entries) total += e.standInWeight();
        if (total <= 0) return;
        int n = Math.round(rolls.standInValue(random));
        for (int i = 0; i < n; i++) {
            // Weights stay fixed here; vanilla scales them by luck and skips entries whose
            // conditions fail.
            int pick = random.m_188503_(total);
            for (LootPoolEntryContainer e : entries) {
                pick -= e.standInWeight();
                if (pick < 0) { e.standInCreate(random, out); break; }
            }
        }
    }

    /**
     * Unlike vanilla's builder, this one sets no conditions, functions or bonus rolls.
     */
    public static class Builder {
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        /** setRolls */
        public Builder m_165133_(NumberProvider rolls) { this.rolls = rolls; return this; }
        /** add */
        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.m_7512_()); return this; }
        /** build */
        public LootPool m_79082_() { return new LootPool(rolls, entries); }
    }
}
