// Stand-in of Forge 47 (not Forge): a player reels in a catch (cancellable; rod damage settable).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

import java.util.List;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> stacks;
    private int rodDamage;

    public ItemFishedEvent(Player player, List<ItemStack> stacks, int rodDamage) {
        super(player);
        this.stacks = stacks;
        this.rodDamage = rodDamage;
    }

    public int getRodDamage() { return rodDamage; }
    public void damageRodBy(int rodDamage) { this.rodDamage = rodDamage; }
    public List<ItemStack> getDrops() { return stacks; }
}
