// Stand-in of Minecraft 1.20.1 (not the game): a sword (attack damage = modifier + tier bonus).
package net.minecraft.world.item;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SwordItem extends TieredItem {
    private final float attackDamage;
    private final float attackSpeed;

    public SwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, properties);
        this.attackDamage = attackDamageModifier + tier.m_6631_();
        this.attackSpeed = attackSpeedModifier;
    }

    /** getDamage: the bonus over the base attack damage of 1 */
    public float m_43299_() { return attackDamage; }
    /** getDefaultAttributeModifiers: attack damage and speed in the main hand */
    @Override public Map<Attribute, Collection<AttributeModifier>> m_7167_(EquipmentSlot slot) {
        Map<Attribute, Collection<AttributeModifier>> map = modifierMap();
        if (slot == EquipmentSlot.MAINHAND) {
            map.put(Attributes.f_22281_, List.of(new AttributeModifier(f_41374_, "Weapon modifier", attackDamage,
                    AttributeModifier.Operation.ADDITION)));
            map.put(Attributes.f_22283_, List.of(new AttributeModifier(f_41375_, "Weapon modifier", attackSpeed,
                    AttributeModifier.Operation.ADDITION)));
        }
        return map;
    }

    /** hurtEnemy: a hit costs one durability */
    @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(1, attacker, e -> {});
        return true;
    }

    /** mineBlock: breaking a block that is not instant costs two durability */
    @Override public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (state.m_60800_(level, pos) != 0.0F) stack.m_41622_(2, miner, e -> {});
        return true;
    }
}
