// Stand-in of Minecraft 1.20.1 (not the game): an item kind with its properties and default behaviour.
package net.minecraft.world.item;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    /** BASE_ATTACK_DAMAGE_UUID / BASE_ATTACK_SPEED_UUID */
    protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    protected static final UUID f_41375_ = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final FoodProperties food;
    private String descriptionId;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.food = properties.food;
    }

    /** use: food starts being eaten if the player can eat it, anything else does nothing */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (food == null) return InteractionResultHolder.m_19098_(stack);
        if (!player.m_36391_(food.m_38747_())) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** interactLivingEntity */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** finishUsingItem: food feeds a player and is used up (not in creative) */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Eating here only adds food and saturation and uses up one item; in Minecraft eating also
        // plays its sounds, applies the food's effects and counts the stat.
        if (food == null) return stack;
        if (entity instanceof Player p) {
            p.m_36324_().m_38707_(food.m_38744_(), food.m_38745_());
            if (p.m_150110_().f_35937_) return stack;
        }
        stack.m_41774_(1);
        return stack;
    }
    /** getUseDuration */
    public int m_8105_(ItemStack stack) { return food == null ? 0 : food.m_38748_() ? 16 : 32; }
    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) { return food == null ? UseAnim.NONE : UseAnim.EAT; }
    /** releaseUsing */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}
    /** inventoryTick */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    /** hurtEnemy */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    /** mineBlock */
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }
    /** appendHoverText */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}
    /** isFoil: glint when enchanted */
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }
    /** getDestroySpeed */
    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }
    /** isCorrectToolForDrops */
    public boolean m_8096_(BlockState state) { return false; }
    /** canAttackBlock */
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return true; }

    /** getDefaultAttributeModifiers: a multimap-like map (get never returns null) */
    public Map<Attribute, Collection<AttributeModifier>> m_7167_(EquipmentSlot slot) { return modifierMap(); }

    /**
     * Each call gives a new mutable map whose get returns an empty list for a missing key, while
     * Minecraft returns an empty immutable Guava Multimap.
     */
    protected static Map<Attribute, Collection<AttributeModifier>> modifierMap() {
        return new HashMap<>() {
            @Override public Collection<AttributeModifier> get(Object key) { return getOrDefault(key, List.of()); }
        };
    }

    /** isEdible / getFoodProperties */
    public boolean m_41472_() { return food != null; }
    public FoodProperties m_41473_() { return food; }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }
    /** getMaxDamage */
    public int m_41462_() { return maxDamage; }
    /** canBeDepleted */
    public boolean m_41465_() { return maxDamage > 0; }
    /** isFireResistant */
    public boolean m_41475_() { return fireResistant; }
    /** getEnchantmentValue */
    public int m_6473_() { return 0; }
    /** getRarity: enchanted stacks are at least rare */
    public Rarity m_41460_(ItemStack stack) {
        if (!stack.m_41793_()) return rarity;
        // An enchanted rare item stays rare here, while Minecraft raises it to epic; common and
        // uncommon become rare in both.
        return rarity == Rarity.EPIC ? Rarity.EPIC : Rarity.RARE;
    }

    /** getDescriptionId: item.<namespace>.<path> */
    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
            // Minecraft's item registry gives its default key for an item it does not know, so the
            // game never takes this fixed fallback.
            descriptionId = id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    /** getName(stack) */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5524_()); }
    /** asItem */
    public Item m_5456_() { return this; }
    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? super.toString() : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        FoodProperties food;

        /** stacksTo */
        public Properties m_41487_(int n) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = n;
            return this;
        }
        /** defaultDurability: only when none was set */
        public Properties m_41499_(int d) { return maxDamage == 0 ? m_41503_(d) : this; }
        /** durability */
        public Properties m_41503_(int d) {
            maxDamage = d;
            maxStackSize = 1;
            return this;
        }
        /** rarity */
        public Properties m_41497_(Rarity r) { rarity = r; return this; }
        /** food */
        public Properties m_41489_(FoodProperties f) { food = f; return this; }
        /** fireResistant */
        public Properties m_41486_() { fireResistant = true; return this; }
    }
}
