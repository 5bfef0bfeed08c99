package com.telrora.item;

import com.telrora.handler.WheelHandler;
import com.telrora.skill.WheelSymbiosis;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The wheel as an item (end-city loot). Used by a player without the wheel it grants the wheel and
 * is used up; a holder uses it on a creature, or in the air for the nearest one, to enter wheel
 * symbiosis; used again during symbiosis it leaves.
 */
public class TelroraWheelItem extends Item {

    public TelroraWheelItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The same action as use, with the clicked creature as host. Success on both sides, so the
        // client does not follow up with a plain use in the air.
        if (!player.m_9236_().f_46443_) act(player, stack, target);
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server acts; with no creature clicked, symbiosis takes the nearest within reach.
        if (!level.f_46443_) act(player, stack, null);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    private static void act(Player player, ItemStack stack, @Nullable LivingEntity clicked) {
        if (WheelSymbiosis.isParasitizing(player)) {
            WheelSymbiosis.leave(player, false);
        } else if (!WheelHandler.hasWheel(player)) {
            WheelHandler.grant(player);
            // grant refuses during burnout; the item is used up only when the wheel was taken.
            if (WheelHandler.hasWheel(player)) stack.m_41774_(1);
        } else {
            WheelSymbiosis.tryEnter(player, player.m_9236_(), clicked);
        }
    }
}
