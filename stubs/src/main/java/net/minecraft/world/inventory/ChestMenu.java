// Stand-in of Minecraft 1.20.1 (not the game): a chest menu over a container (rows of 9) plus the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) {
        super(type, id);
        this.container = container;
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) m_38897_(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
    }

    /** threeRows */
    public static ChestMenu m_39237_(int id, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.f_39959_, id, inventory, container, 3);
    }
    /** sixRows */
    public static ChestMenu m_39246_(int id, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.f_39962_, id, inventory, container, 6);
    }

    /** getContainer */
    public Container m_39261_() { return container; }
    /** getRowCount */
    public int m_39265_() { return rows; }

    public boolean m_6875_(Player player) { return container.m_6542_(player); }

    /** quickMoveStack: nothing moves (the player's inventory has no slots in this stand-in menu) */
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
