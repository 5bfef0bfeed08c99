/*
 * Turns a hit from the Telrora blade on an undead mob into a finishing blow when the hit would
 * leave the target alive but below a fraction of its maximum health. tryExecute works on the hurt
 * event it is given. It checks the blade, its broken state, the mob type, whether the target is
 * alive and a per-player cooldown kept in LAST. It then compares health after the hit with the
 * threshold, sets the damage to twice the target's maximum health and runs the particle, sound and
 * message effects.
 */
package com.telrora.skill;

import com.telrora.handler.BladeHandler;
import com.telrora.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * 魔虚罗之刃对亡灵生物的斩杀。
 *
 * 当手持未损坏的刀刃攻击亡灵目标，且本次伤害后目标剩余血量为正但低于阈值时，
 * 清除其无敌帧并将伤害改为最大生命值的 2 倍。
 */
public final class UndeadExecute {

    private UndeadExecute() {}

    /** 斩杀血量阈值比例：1/3 用于普通目标，1/6 用于凋灵。 */
    private static final float RATIO = 1F / 3F;
    private static final float BOSS_RATIO = 1F / 6F;
    /**
     * Counted in ticks of the player's level game time, from the last successful execute.
     */
    private static final int COOLDOWN = 100;

    // 每名玩家上次斩杀的游戏时间，用于冷却。
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    public static void tryExecute(Player player, LivingEntity victim, LivingHurtEvent event) {
        ItemStack mainHand = player.m_21205_();
        if (!mainHand.m_150930_(ModItems.TELRORA_BLADE.get())) return;
        if (BladeHandler.isBroken(mainHand)) return;
        if (victim.m_6336_() != MobType.f_21641_) return; // 仅对亡灵生效。
        if (victim.m_21224_()) return; // 目标已死亡。
        long now = player.m_9236_().m_46467_();
        Long last = LAST.get(player.m_20148_());
        // The cooldown is stored only after a successful execute, so hits that do not qualify
        // never start it.
        if (last != null && now - last < COOLDOWN) return;
        float max = victim.m_21233_();
        // For a maximum of 20 the threshold is 20 / 3 ≈ 6.67; for a wither with a maximum of 300
        // it is 300 / 6 = 50.
        float threshold = max * (victim instanceof WitherBoss ? BOSS_RATIO : RATIO);
        float remaining = victim.m_21223_() - event.getAmount();
        // With 10 health and a 5-damage hit, 5 is left, which is below 6.67, so the hit becomes an
        // execute. A hit that already kills (0 or less left), or one that leaves 6.67 or more, is
        // left unchanged.
        if (remaining <= 0F || remaining >= threshold) return;
        // 清除无敌帧并造成致命伤害。
        victim.f_19802_ = 0;
        // Twice the maximum health is more than any current health up to the maximum, so the
        // changed hit is lethal unless later handling lowers it.
        event.setAmount(max * 2F);
        LAST.put(player.m_20148_(), now);
        effect(player, victim);
    }

    /**
     * Particles are centred at mid-height, and their spread scales with the victim's width (0.4×)
     * and height (0.35×). They are sent only on a server level, while the sounds and the
     * action-bar message are sent in either case.
     */
    private static void effect(Player player, LivingEntity victim) {
        double x = victim.m_20185_();
        double y = victim.m_20186_() + victim.m_20206_() * 0.5;
        double z = victim.m_20189_();
        double dx = victim.m_20205_() * 0.4;
        double dy = victim.m_20206_() * 0.35;
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123745_, x, y, z, 28, dx, dy, dx, 0.05);
            level.m_8767_(ParticleTypes.f_123765_, x, y, z, 16, dx, dy, dx, 0.05);
        }
        player.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_11668_,
                SoundSource.PLAYERS, 0.7F, 0.7F);
        player.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_12557_,
                SoundSource.PLAYERS, 0.9F, 0.6F);
        player.m_5661_(Component.m_237110_("chat.telrora.blade.execute",
                        victim.m_5446_())
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
    }
}
