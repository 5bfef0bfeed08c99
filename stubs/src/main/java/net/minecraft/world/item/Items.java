// Stand-in of Minecraft 1.20.1 (not the game): the vanilla items the mod names, registered under minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;

public final class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * Lily pad, bow, saddle, fishing rod, ender pearl and name tag are plain Items here, without
     * the behaviour of the game's own item classes for them.
     */
    public static final Item f_42094_ = register("lily_pad", new Item(new Item.Properties()));
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties().m_41489_(
            new FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
    public static final Item f_42411_ = register("bow", new Item(new Item.Properties().m_41503_(384)));
    /**
     * No rarity or potion effects here; the game's golden apple is rare and grants regeneration
     * and absorption.
     */
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().m_41489_(
            new FoodProperties.Builder().m_38760_(4).m_38758_(1.2F).m_38765_().m_38767_())));
    public static final Item f_42450_ = register("saddle", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42452_ = register("snowball", new SnowballItem(new Item.Properties().m_41487_(16)));
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42523_ = register("fishing_rod", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42656_ = register("name_tag", new Item(new Item.Properties()));
    public static final Item f_42688_ = register("firework_rocket", new FireworkRocketItem(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book",
            new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42715_ = register("nautilus_shell", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42740_ = register("shield", new Item(new Item.Properties().m_41503_(336)) {
        @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BLOCK; }
        @Override public int m_8105_(ItemStack stack) { return 72000; }
        @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(player.m_21120_(hand));
        }
    });
    public static final Item f_42747_ = register("totem_of_undying",
            new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    private Items() {}

    private static Item register(String name, Item item) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }
}
