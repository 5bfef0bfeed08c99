// Stand-in of Minecraft 1.20.1 (not the game): an item with a count, an NBT tag, damage and enchantments.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(net.minecraft.world.level.ItemLike item) { this(item, 1); }

    public ItemStack(net.minecraft.world.level.ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of(tag): reads {id, Count, tag} as save writes it */
    public static ItemStack m_41712_(CompoundTag nbt) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(nbt.m_128461_("id")));
        if (item == null || nbt.m_128445_("Count") <= 0) return f_41583_;
        ItemStack stack = new ItemStack(item, nbt.m_128445_("Count"));
        if (nbt.m_128425_("tag", 10)) stack.tag = nbt.m_128469_("tag").m_6426_();
        return stack;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag nbt) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        nbt.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        nbt.m_128344_("Count", (byte) count);
        if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
        return nbt;
    }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** is(item) */
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    /** getCount / setCount / grow / shrink */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { if (this != f_41583_) count = n; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41764_(count - n); }
    /** split: takes up to n off this stack */
    public ItemStack m_41620_(int n) {
        int take = Math.min(n, m_41613_());
        ItemStack out = m_41777_();
        out.m_41764_(take);
        m_41774_(take);
        return out;
    }
    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }
    /** copyWithCount */
    public ItemStack m_255036_(int n) {
        ItemStack c = m_41777_();
        c.m_41764_(n);
        return c;
    }
    /** getMaxStackSize / isStackable */
    public int m_41741_() { return m_41720_().m_41459_(); }
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }

    /** hasTag / getTag / getOrCreateTag / setTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    public void m_41751_(CompoundTag t) { tag = t; }
    /** getOrCreateTagElement / getTagElement / removeTagKey */
    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag c = new CompoundTag();
        m_41784_().m_128365_(key, c);
        return c;
    }
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    public void m_41749_(String key) {
        if (tag != null) {
            tag.m_128473_(key);
            if (tag.m_128456_()) tag = null;
        }
    }

    /** getMaxDamage / isDamageableItem / isDamaged / getDamageValue / setDamageValue */
    public int m_41776_() { return m_41720_().m_41462_(); }
    public boolean m_41763_() {
        return !m_41619_() && m_41720_().m_41465_() && m_41776_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int d) { m_41784_().m_128405_("Damage", Math.max(0, d)); }
    /** hurtAndBreak: adds damage; at max damage the stack breaks (count 0) and onBroken runs */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Unlike the game, which skips all of this on the client side and lets each Unbreaking
        // level cancel some damage by chance, the full amount always lands here; the game also
        // counts a broken-item statistic for players.
        if (!m_41763_() || amount <= 0) return;
        if (entity instanceof net.minecraft.world.entity.player.Player p && p.m_150110_().f_35937_) return;
        int d = m_41773_() + amount;
        m_41721_(d);
        if (d >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** enchant: appends {id, lvl} to Enchantments */
    public void m_41663_(Enchantment ench, int level) {
        ListTag list = m_41784_().m_128437_("Enchantments", 10);
        if (!tag.m_128425_("Enchantments", 9)) tag.m_128365_("Enchantments", list);
        list.add(EnchantmentHelper.m_182443_(EnchantmentHelper.m_182432_(ench), level));
    }
    /** getEnchantmentTags */
    public ListTag m_41785_() { return tag != null ? tag.m_128437_("Enchantments", 10) : new ListTag(); }
    /** isEnchanted */
    public boolean m_41793_() { return !m_41785_().isEmpty(); }
    /** Forge: getEnchantmentLevel */
    public int getEnchantmentLevel(Enchantment ench) { return EnchantmentHelper.m_44843_(ench, this); }
    /** hasFoil */
    public boolean m_41790_() { return m_41720_().m_5812_(this); }
    /** getRarity */
    public Rarity m_41791_() { return m_41720_().m_41460_(this); }

    /** getHoverName: the custom name if set */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        // The Name string is shown as literal text here; the game parses it as a JSON text
        // component and falls back to the item's name if that fails.
        if (display != null && display.m_128425_("Name", 8)) return Component.m_237113_(display.m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }
    /** setHoverName (kept as plain text) */
    public ItemStack m_41714_(Component name) {
        if (name == null) {
            CompoundTag display = m_41737_("display");
            if (display != null) display.m_128473_("Name");
        } else {
            // Only the component's plain string is stored, where the game stores the whole
            // component as JSON, so styling is lost.
            m_41698_("display").m_128359_("Name", name.getString());
        }
        return this;
    }
    /** hasCustomHoverName */
    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128425_("Name", 8);
    }

    /** getAttributeModifiers(slot) */
    public java.util.Map<net.minecraft.world.entity.ai.attributes.Attribute,
            java.util.Collection<net.minecraft.world.entity.ai.attributes.AttributeModifier>> m_41638_(
            net.minecraft.world.entity.EquipmentSlot slot) {
        // An AttributeModifiers list in the tag is ignored here; in the game a stack carrying one
        // uses those modifiers instead of the item's defaults.
        return m_41720_().m_7167_(slot);
    }

    /** isEdible */
    public boolean m_41614_() { return m_41720_().m_41472_(); }

    /** use */
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_41682_(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }
    /** interactLivingEntity */
    public net.minecraft.world.InteractionResult m_41647_(net.minecraft.world.entity.player.Player player,
            LivingEntity target, net.minecraft.world.InteractionHand hand) {
        return m_41720_().m_6880_(this, player, target, hand);
    }
    /** hurtEnemy */
    public void m_41640_(LivingEntity target, net.minecraft.world.entity.player.Player attacker) {
        // Here and in mineBlock the item's result is dropped; the game awards the player an
        // item-used statistic when it is true.
        m_41720_().m_7579_(this, target, attacker);
    }
    /** mineBlock */
    public void m_41686_(net.minecraft.world.level.Level level, net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        m_41720_().m_6813_(this, level, state, pos, player);
    }
    /** getDestroySpeed */
    public float m_41691_(net.minecraft.world.level.block.state.BlockState state) {
        return m_41720_().m_8102_(this, state);
    }

    /** getUseDuration / getUseAnimation */
    public int m_41779_() { return m_41720_().m_8105_(this); }
    public UseAnim m_41780_() { return m_41720_().m_6164_(this); }
    /** finishUsingItem */
    public ItemStack m_41671_(net.minecraft.world.level.Level level, LivingEntity entity) {
        return m_41720_().m_5922_(this, level, entity);
    }

    /** isSameItem / isSameItemSameTags / matches */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
