// Stand-in of Minecraft 1.20.1 (not the game): an enchantment kind (id from the registry, a maximum level).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Enchantment {
    private final int maxLevel;

    public Enchantment(int maxLevel) { this.maxLevel = maxLevel; }

    /** getMaxLevel / getMinLevel */
    public int m_6586_() { return maxLevel; }
    public int m_44702_() { return 1; }

    /** getDescriptionId: enchantment.<namespace>.<path> */
    public String m_44704_() {
        ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(this);
        return id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getFullname: name plus the level number */
    public Component m_44700_(int level) {
        return Component.m_237113_(Component.m_237115_(m_44704_()).getString() + (level == 1 && maxLevel == 1 ? "" : " " + level));
    }
}
