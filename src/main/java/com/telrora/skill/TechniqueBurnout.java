/*
 * Tracks a timed penalty in the player's persistent NBT: K_UNTIL holds the game time it ends, with
 * 0 meaning none, and K_OWED marks a penalty to start at the next login. start clamps the length,
 * writes the deadline, clears the flag and resets adaptation and the wheel; the player tick
 * handler later sees the deadline pass and calls recover. onClone copies both keys to the
 * respawned player, and onLogin turns a set flag into a 600-tick start.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationManager;
import com.telrora.handler.WheelHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 术式崩坏。
 *
 * <p>
 * 开始时清空全部适应度并重置法轮，期满后恢复法轮。
 *
 * <p>
 * 状态持久化于 PersistentData（重登/重生续存）。时长限定在 300–900 刻之间。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechniqueBurnout {

	private static final String K_UNTIL = "telrora_burnout_until";
	private static final String K_OWED = "telrora_burnout_owed";

	private static final int MIN_TICKS = 300;
	private static final int MAX_TICKS = 900;
	private static final int OWED_TICKS = 600; // 登录时兑现登录债的时长

	private TechniqueBurnout() {
	}

	public static boolean active(Player player) {
		// A missing key reads as 0, so players who never started are inactive; the check compares
		// game time, not a countdown.
		long until = player.getPersistentData().m_128454_(K_UNTIL);
		return until > 0L && player.m_9236_().m_46467_() < until;
	}

	/**
	 * 记一笔「登录债」：下次登录时照常起一期崩坏。
	 */
	public static void owe(Player player) {
		player.getPersistentData().m_128379_(K_OWED, true);
	}

	public static void start(ServerPlayer player, int domainTicks) {
		// Example: 100 becomes 300, 500 stays 500, and 1200 becomes 900.
		int ticks = Mth.m_14045_(Math.max(MIN_TICKS, domainTicks), MIN_TICKS, MAX_TICKS);
		CompoundTag tag = player.getPersistentData();
		tag.m_128356_(K_UNTIL, player.m_9236_().m_46467_() + ticks);
		// Starting settles any login debt, so onLogin does not start another penalty for the same
		// flag.
		tag.m_128379_(K_OWED, false);
		loseEverything(player);
		player.m_5661_(Component.m_237115_("chat.telrora.burnout.start"), false);
	}

	/**
	 * 清空全部适应度并重置法轮。
	 */
	private static void loseEverything(ServerPlayer player) {
		AdaptationManager.resetAll(player);
		WheelHandler.reset(player);
	}

	private static void recover(ServerPlayer player) {
		// Zeroing the deadline makes this run once, since later checks in onPlayerTick return
		// early on 0.
		player.getPersistentData().m_128356_(K_UNTIL, 0L);
		WheelHandler.restore(player);
		player.m_5661_(Component.m_237115_("chat.telrora.burnout.end"), false);
	}

	/** 每 10 刻检查一次：崩坏期满则恢复。 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		Player player = event.player;
		if (player.m_9236_().f_46443_) {
			return;
		}
		// Uses the player's own tick counter, so recovery can land up to 9 ticks after the
		// deadline, at the first check on or after it.
		if (player.f_19797_ % 10 != 0) {
			return;
		}

		long until = player.getPersistentData().m_128454_(K_UNTIL);
		if (until == 0L) {
			return;
		}
		if (player.m_9236_().m_46467_() >= until) { // 罚期已满：恢复。
			// Only a ServerPlayer recovers; otherwise the deadline stays and is checked again
			// later.
			if (player instanceof ServerPlayer server) {
				recover(server);
			}
			return;
		}
	}

	/** 登录：兑现登录债——若带债登入，照常立起一期崩坏。 */
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		Player player = event.getEntity();
		if (!(player instanceof ServerPlayer server)) {
			return;
		}
		if (!player.getPersistentData().m_128471_(K_OWED)) {
			return;
		}
		// 600 lies inside 300–900, so the clamp in start keeps it.
		start(server, OWED_TICKS);
	}

	/** 死亡克隆：崩坏倒计时 + 登录债随身跨死续存（罚不随重生而停）。 */
	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		CompoundTag from = event.getOriginal().getPersistentData();
		CompoundTag to = event.getEntity().getPersistentData();
		// Both keys are copied as they are, absent ones as 0 and false. Because the deadline is a
		// game time, it keeps the same end point after respawn.
		to.m_128356_(K_UNTIL, from.m_128454_(K_UNTIL));
		to.m_128379_(K_OWED, from.m_128471_(K_OWED));
	}
}
