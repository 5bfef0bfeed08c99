// Stand-in of Minecraft 1.20.1 (not the game): reads and writes a stack's Enchantments list ({id, lvl}).
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** storeEnchantment: {id, lvl} */
    public static CompoundTag m_182443_(ResourceLocation id, int level) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", String.valueOf(id));
        t.m_128376_("lvl", (short) level);
        return t;
    }

    /** getEnchantmentId */
    public static ResourceLocation m_182432_(Enchantment e) { return BuiltInRegistries.f_256876_.m_7981_(e); }

    /** getItemEnchantmentLevel: 0 when absent */
    public static int m_44843_(Enchantment e, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = m_182432_(e);
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            if (id != null && id.equals(ResourceLocation.m_135820_(t.m_128461_("id"))))
                return Math.max(0, Math.min(255, t.m_128451_("lvl")));
        }
        return 0;
    }

    /** getEnchantments */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        // Unlike the game, an enchanted book's StoredEnchantments are not read here, and levels
        // are not clamped to 0..255.
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Enchantment e = BuiltInRegistries.f_256876_.m_7745_(ResourceLocation.m_135820_(t.m_128461_("id")));
            if (e != null) out.put(e, t.m_128451_("lvl"));
        }
        return out;
    }

    /** setEnchantments: replaces the list (levels above 0) */
    public static void m_44865_(Map<Enchantment, Integer> enchants, ItemStack stack) {
        // An enchanted book gets no StoredEnchantments here, unlike in the game.
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> en : enchants.entrySet()) {
            if (en.getKey() != null && en.getValue() > 0) list.add(m_182443_(m_182432_(en.getKey()), en.getValue()));
        }
        if (list.isEmpty()) stack.m_41749_("Enchantments");
        else stack.m_41784_().m_128365_("Enchantments", list);
    }
}
