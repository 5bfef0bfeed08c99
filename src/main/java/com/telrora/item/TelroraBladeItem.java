/*
 * Defines a SwordItem subclass that answers every block query the same way whatever the block:
 * m_8096_ and m_6777_ always return true, m_8102_ always returns MiningAdaptation.UNIVERSAL_SPEED,
 * and m_41465_ always returns false. Its tooltip reports the state BladeHandler.isBroken reads
 * from the stack, followed by fixed ability lines. Its use action hands the player to
 * BladeAbilities.use when level.f_46443_ is false.
 */
package com.telrora.item;

import com.telrora.handler.BladeHandler;
import com.telrora.skill.BladeAbilities;
import com.telrora.skill.MiningAdaptation;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class TelroraBladeItem extends SwordItem {

    public TelroraBladeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties props) {
        super(tier, attackDamage, attackSpeed, props);
    }

    @Override
    public boolean m_41465_() {
        return false;
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // The same value comes back for every stack and state, so no block type is faster or
        // slower than another.
        return MiningAdaptation.UNIVERSAL_SPEED;
    }

    @Override
    public boolean m_8096_(BlockState state) {
        return true;
    }

    @Override
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Exactly one of the two status lines is added, chosen per stack by BladeHandler.isBroken,
        // and it always comes first.
        if (BladeHandler.isBroken(stack)) {
            tooltip.add(Component.m_237115_("item.telrora.telrora_blade.broken")
                    .m_130940_(ChatFormatting.DARK_RED));
        } else {
            tooltip.add(Component.m_237115_("item.telrora.telrora_blade.intact")
                    .m_130940_(ChatFormatting.GOLD));
        }
        tooltip.add(Component.m_237115_("item.telrora.telrora_blade.ability")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("item.telrora.telrora_blade.tool")
                .m_130940_(ChatFormatting.GREEN));
        tooltip.add(Component.m_237115_("item.telrora.telrora_blade.execute")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.telrora.telrora_blade.skin")
                .m_130940_(ChatFormatting.RED));
        // Called last, so any lines the parent class adds appear below the five blade lines.
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // BladeAbilities.use and m_21011_ run only when level.f_46443_ is false; otherwise the
        // stack is just returned.
        if (!level.f_46443_) {
            BladeAbilities.use(player);
            player.m_21011_(hand, true);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
