// Stand-in of Minecraft 1.20.1 (not the game): player inventory (36 items, 4 armour, offhand, selected hotbar slot).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Arrays.asList(filled(36)));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Arrays.asList(filled(4)));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Arrays.asList(filled(1)));
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static ItemStack[] filled(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.f_41583_);
        return a;
    }

    private List<ItemStack> part(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private static int index(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
    public static int m_36059_() { return 9; }

    @Override public int m_6643_() { return 41; }

    @Override
    public boolean m_7983_() {
        for (int i = 0; i < 41; i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot < 0 || slot >= 41 ? ItemStack.f_41583_ : part(slot).get(index(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < 41) part(slot).set(index(slot), stack);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = s.m_41620_(count);
        if (s.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return s;
    }

    /**
     * This does nothing, while the game's setChanged also bumps a change counter.
     */
    @Override public void m_6596_() {}
    /**
     * The given player is ignored, while the game also refuses a player who is more than 8 blocks
     * away.
     */
    @Override public boolean m_6542_(Player player) { return !f_35978_.m_213877_(); }

    @Override
    public void m_6211_() {
        for (int i = 0; i < 41; i++) m_6836_(i, ItemStack.f_41583_);
    }

    /** getFreeSlot */
    public int m_36050_() {
        for (int i = 0; i < 36; i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    /** add: merges into matching stacks, then free slots; the given stack shrinks by what was taken. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // The merge pass tries the selected slot and then the main slots, while the game tries the
        // offhand slot 40 right after the selected one.
        int order[] = new int[37];
        order[0] = f_35977_;
        for (int i = 0; i < 36; i++) order[i + 1] = i;
        for (int i : order) {
            ItemStack s = f_35974_.get(i);
            if (s.m_41619_() || !ItemStack.m_150942_(s, stack)) continue;
            int room = Math.min(s.m_41741_(), 64) - s.m_41613_();
            if (room <= 0) continue;
            int moved = Math.min(room, stack.m_41613_());
            s.m_41769_(moved);
            stack.m_41774_(moved);
            if (stack.m_41619_()) return true;
        }
        while (!stack.m_41619_()) {
            // An empty selected slot is filled first, while the game puts leftovers in the first
            // empty main slot.
            int free = f_35974_.get(f_35977_).m_41619_() ? f_35977_ : m_36050_();
            if (free < 0) return false;
            int moved = Math.min(stack.m_41741_(), stack.m_41613_());
            f_35974_.set(free, stack.m_41620_(moved));
        }
        return true;
    }

    /** dropAll: empties everything into the returned list (the player drops it). */
    public List<ItemStack> standInTakeAll() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < 41; i++) {
            ItemStack s = m_8016_(i);
            if (!s.m_41619_()) out.add(s);
        }
        return out;
    }

    /** replaceWith */
    public void m_36006_(Inventory other) {
        for (int i = 0; i < 41; i++) m_6836_(i, other.m_8020_(i));
        f_35977_ = other.f_35977_;
    }
}
