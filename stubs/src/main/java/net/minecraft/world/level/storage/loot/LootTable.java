// Stand-in of Minecraft 1.20.1 (not the game): a loot table as a list of pools; a driver can roll it.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable() {}

    /** Forge: addPool */
    public void addPool(LootPool pool) { pools.add(pool); }

    /** Stand-in: the pools of this table. */
    public List<LootPool> standInPools() { return Collections.unmodifiableList(pools); }

    /** Stand-in: rolls every pool once and returns the stacks it gives. */
    public List<ItemStack> standInRoll(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (LootPool pool : pools) pool.standInRoll(random, out);
        return out;
    }
}
