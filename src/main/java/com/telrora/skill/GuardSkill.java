/*
 * Forge event listeners implement a guard stance that is on while a player holds the blade in
 * either hand and is sneaking. Incoming hurt amounts are then halved, and each attack from a
 * living entity deals back half of the player's attack attribute as counter damage, which itself
 * never triggers another counter. Activity is recomputed from held items and sneaking each time,
 * with no stored flag; ANNOUNCED only records who was last told the stance was on, so the
 * action-bar message is sent once per change, checked every 5 ticks.
 */
package com.telrora.skill;

import com.telrora.registry.ModDamageTypes;
import com.telrora.registry.ModItems;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 守之领域。
 *
 * 规则:
 *  - 妖刀**在主手或副手**时,按住潜行即开启守之领域;松开即结束。
 *  - 激活时**所有承受伤害减半**。
 *  - 激活时受到攻击,会**反伤攻击者玩家攻击力的 50%**。
 *  - 激活状态变化时在动作栏提示。
 *
 * 实现:
 *  - 减伤走 {@link LivingHurtEvent}。
 *  - 反伤走 {@link LivingAttackEvent},反伤本身不再触发反伤。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuardSkill {

    private GuardSkill() {}

    private static final float COUNTER_RATIO = 0.5F;       // 反伤为玩家攻击力的 50%
    private static final float DAMAGE_TAKEN_RATIO = 0.5F;  // 激活时承受伤害为原伤害的 50%
    /**
     * UUIDs of players whose last message was "on"; a concurrent set because the static listeners
     * share it across all players.
     */
    private static final Set<UUID> ANNOUNCED = ConcurrentHashMap.newKeySet();

    /** 主手或副手持妖刀。 */
    public static boolean holdsBlade(Player player) {
        return player.m_21205_().m_150930_(ModItems.TELRORA_BLADE.get())
                || player.m_21206_().m_150930_(ModItems.TELRORA_BLADE.get());
    }

    /** 持刀且潜行时守之领域激活 → 减伤 + 反伤。 */
    public static boolean isActive(Player player) {
        return holdsBlade(player) && player.m_6144_();
    }

    /** 减伤:激活时承受伤害 ×0.5。 */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (!isActive(player)) return;
        // Applies to every damage type while active: a hit of 8 becomes 4.
        event.setAmount(event.getAmount() * DAMAGE_TAKEN_RATIO);
    }

    /** 反伤:激活时,玩家受击 → 给攻击者打玩家攻击力的 50%。 */
    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (!isActive(player)) return;

        DamageSource src = event.getSource();
        // 反伤打回的这一下本身不再反伤，防无限回弹
        if (src.m_276093_(ModDamageTypes.COUNTER)) return;
        // Only sources attributed to a LivingEntity trigger a counter, so damage with no such
        // entity is just halved.
        if (!(src.m_7639_() instanceof LivingEntity attacker)) return;
        if (attacker == player || attacker.m_213877_() || !attacker.m_6084_()) return;

        float atk = (float) player.m_21133_(Attributes.f_22281_);
        // Based on the defender's own attack, not on the incoming damage: attack 10 returns 5
        // however hard the hit was.
        float counter = atk * COUNTER_RATIO;
        if (counter <= 0) return;
        attacker.m_6469_(ModDamageTypes.counter(player, attacker), counter);
    }

    /** 每 5 tick 检查领域状态,变化时播报。 */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both phases; filtering to END runs the check once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;

        // Sampling every 5 ticks means a change is reported up to 4 ticks late, and sneaking for
        // less than 5 ticks may never be announced.
        if (player.f_19797_ % 5 != 0) return;

        boolean active = isActive(player);
        boolean wasActive = ANNOUNCED.contains(player.m_20148_());
        // A message is sent only on a transition, which keeps the action bar from being refreshed
        // every check.
        if (active == wasActive) return;
        if (active) {
            ANNOUNCED.add(player.m_20148_());
            player.m_5661_(Component.m_237115_("chat.telrora.guard.on")
                    .m_130940_(ChatFormatting.AQUA), true);
        } else {
            ANNOUNCED.remove(player.m_20148_());
            player.m_5661_(Component.m_237115_("chat.telrora.guard.off")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // A player who logs out mid-stance starts from "not announced" on return, so the next
        // activation is announced again.
        ANNOUNCED.remove(id);
    }
}
