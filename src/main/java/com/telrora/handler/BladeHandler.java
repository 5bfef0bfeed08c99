/*
 * Manages a per-player blade item that can cancel one death and then stays marked broken until it
 * is repaired. trySaveFromDeath uses the first intact blade found by scanning slots and sets a
 * boolean flag in that blade's tag. refresh clears that flag on every blade, or hands out a fresh
 * blade if the player has none. updateSkin derives a mode from the player's fire and freeze
 * defense adaptation values, writes it as CustomModelData on every blade, and aligns enchantments
 * with MiningAdaptation.fortune. LAST_SKIN is static state keyed by player UUID, so a mode change
 * is announced only once.
 */
package com.telrora.handler;

import com.telrora.TelroraMod;
import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.registry.ModItems;
import com.telrora.skill.MiningAdaptation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public final class BladeHandler {
    private static final String BROKEN_TAG = "telrora_blade_broken";
    private static final float REVIVE_HEALTH = 2.0F;

    public static final int SMITE_LEVEL = 5;
    public static final int SKIN_NONE = 0;
    public static final int SKIN_FIRE = 1;
    public static final int SKIN_FROST = 2;

    private BladeHandler() {}

    public static boolean isBroken(final ItemStack stack) {
        // True only when the stack has a tag and that tag's BROKEN_TAG flag is set; a stack with
        // no tag counts as intact.
        return stack.m_41782_() && stack.m_41783_().m_128471_(BROKEN_TAG);
    }

    private static void setBroken(final ItemStack stack, final boolean broken) {
        // Writes the flag into the tag from m_41784_; repairs write false rather than removing the
        // key.
        final CompoundTag tag = stack.m_41784_();
        tag.m_128379_(BROKEN_TAG, broken);
    }

    /**
     * Returns the first matching non-broken blade in slot order, or the f_41583_ sentinel when
     * none qualifies; trySaveFromDeath tests the result with m_41619_.
     */
    private static ItemStack findIntactBlade(final Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            final ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.TELRORA_BLADE.get()) && !isBroken(stack)) return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Unlike findIntactBlade, this counts broken blades too, so a player holding only a broken
     * blade is not given another.
     */
    private static boolean hasAnyBlade(final Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModItems.TELRORA_BLADE.get())) return true;
        }
        return false;
    }

    public static ItemStack newBlade() {
        final ItemStack stack = new ItemStack(ModItems.TELRORA_BLADE.get());
        // The fresh stack carries only f_44978_ at SMITE_LEVEL; the fortune level is added later
        // by ensureEnchants during updateSkin.
        stack.m_41663_(Enchantments.f_44978_, SMITE_LEVEL);
        return stack;
    }

    private static void ensureEnchants(final Player player, final ItemStack stack) {
        final int fortune = MiningAdaptation.fortune(player);
        final boolean smiteOk = stack.getEnchantmentLevel(Enchantments.f_44978_) >= SMITE_LEVEL;
        // Smite passes at SMITE_LEVEL or above, but fortune must match exactly, so a blade above
        // or below the player's current fortune gets rewritten.
        final boolean fortuneOk = stack.getEnchantmentLevel(Enchantments.f_44987_) == fortune;
        if (smiteOk && fortuneOk) return;
        // On a rewrite, the map holds only these two entries and is passed to m_44865_. With
        // fortune 0 the f_44987_ entry is left out; for example, a blade at level 2 whose player
        // now has fortune 0 ends up with just f_44978_ at 5.
        final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        enchants.put(Enchantments.f_44978_, SMITE_LEVEL);
        if (fortune > 0) enchants.put(Enchantments.f_44987_, fortune);
        EnchantmentHelper.m_44865_(enchants, stack);
    }

    private static void give(final Player player) {
        final ItemStack stack = newBlade();
        // If the add call reports failure, the blade goes to m_36176_ instead.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    public static void ensureBlade(final Player player) {
        if (hasAnyBlade(player)) return;
        give(player);
    }

    public static void refresh(final Player player) {
        boolean repaired = false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            final ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.TELRORA_BLADE.get()) && isBroken(stack)) {
                setBroken(stack, false);
                repaired = true;
            }
        }

        // Repairs take priority: once any broken blade has been fixed, the message is sent and no
        // new blade is given. Otherwise a blade is given only when none exists.
        if (repaired) {
            player.m_5661_(
                    Component.m_237115_("chat.telrora.blade.restored").m_130940_(ChatFormatting.GOLD),
                    true);
            return;
        }

        if (!hasAnyBlade(player)) {
            give(player);
        }
    }

    public static void removeBlade(final Player player) {
        // Bails out when the level's f_46443_ flag is set. Otherwise it clears every scanned slot
        // holding a blade, then checks the off-hand separately.
        if (player.m_9236_().f_46443_) return;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModItems.TELRORA_BLADE.get())) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
        if (player.m_21206_().m_150930_(ModItems.TELRORA_BLADE.get())) {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        }
    }

    public static void updateSkin(final Player player) {
        // The mode is computed and announced once, before the loop, so the announcement happens
        // even when the player holds no blade.
        final int mode = skinMode(player);
        announceSkin(player, mode);
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            final ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.TELRORA_BLADE.get())) {
                ensureEnchants(player, stack);
                setSkin(stack, mode);
            }
        }
    }

    /**
     * Last mode seen for each player UUID; the map is static and shared by all players, held in a
     * concurrent map.
     */
    private static final Map<UUID, Integer> LAST_SKIN =
            new ConcurrentHashMap<>();

    private static void announceSkin(final Player player, final int mode) {
        final UUID id = player.m_20148_();
        final Integer last = LAST_SKIN.get(id);
        // The first call for a player only records the mode, so the initial check sends no
        // message.
        if (last == null) {
            LAST_SKIN.put(id, mode);
            return;
        }
        if (last == mode) return;
        LAST_SKIN.put(id, mode);
        // A change back to SKIN_NONE is logged but sends no chat message.
        TelroraMod.LOGGER.info("[telrora] blade skin -> {} ({})",
                mode, player.m_7755_().getString());
        if (mode == SKIN_FIRE) {
            player.m_5661_(
                    Component.m_237115_("chat.telrora.blade.skin.fire")
                            .m_130940_(ChatFormatting.GOLD), false);
        } else if (mode == SKIN_FROST) {
            player.m_5661_(
                    Component.m_237115_("chat.telrora.blade.skin.frost")
                            .m_130940_(ChatFormatting.AQUA), false);
        }
    }

    public static int skinMode(final Player player) {
        final AdaptationData data = AdaptationManager.data(player);
        final float threshold = 1.0F;
        // Fire takes the highest of the on_fire, in_fire and lava defense values.
        final float fire = Math.max(data.get(Track.DEFENSE, "damage:minecraft:on_fire"),
                Math.max(data.get(Track.DEFENSE, "damage:minecraft:in_fire"),
                        data.get(Track.DEFENSE, "damage:minecraft:lava")));
        final float frost = data.get(Track.DEFENSE, "damage:minecraft:freeze");
        final boolean hasFire = fire >= threshold;
        final boolean hasFrost = frost >= threshold;
        // Each side needs at least 1.0. If both qualify, the larger wins and a tie goes to fire:
        // fire 1.5 with frost 1.5 gives SKIN_FIRE, while fire 0.8 with frost 1.2 gives SKIN_FROST.
        if (hasFire && hasFrost) return fire >= frost ? SKIN_FIRE : SKIN_FROST;
        if (hasFire) return SKIN_FIRE;
        if (hasFrost) return SKIN_FROST;
        return SKIN_NONE;
    }

    public static int skinTag(final ItemStack stack) {
        // Returns SKIN_NONE without reading when the stack has no tag.
        return stack.m_41782_() ? stack.m_41783_().m_128451_("CustomModelData") : SKIN_NONE;
    }

    private static void setSkin(final ItemStack stack, final int mode) {
        final CompoundTag tag = stack.m_41784_();
        // Skips the write when the stored value already equals the mode; a mode of zero or below
        // removes the key instead of storing it.
        if (tag.m_128451_("CustomModelData") == mode) return;
        if (mode <= 0) tag.m_128473_("CustomModelData");
        else tag.m_128405_("CustomModelData", mode);
    }

    public static void trySaveFromDeath(final Player player, final LivingDeathEvent event) {
        final ItemStack blade = findIntactBlade(player);
        if (blade.m_41619_()) return;

        // Cancels the event, applies REVIVE_HEALTH (2.0) through m_21153_ and marks this blade
        // broken. Each intact blade therefore absorbs one death until refresh clears its flag.
        event.setCanceled(true);
        player.m_21153_(REVIVE_HEALTH);
        setBroken(blade, true);

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.m_5661_(
                Component.m_237115_("chat.telrora.blade.saved")
                        .m_130940_(ChatFormatting.GOLD),
                false);
    }
}
