/*
 * perform queues closures per caster through schedule, and the public tick(Player) counts each
 * caster's queue down and runs whatever is due, so nothing plays unless tick is called once per
 * game tick for that player. Each cast queues one closure per strike effect, one per follow-up
 * sound and a final settle closure at SETTLE_DELAY, and every closure rechecks the target first.
 * Because the queue is keyed by the caster, logging out drops that caster's pending cleaves,
 * damage included.
 */
package com.telrora.skill;

import com.telrora.TelroraMod;
import com.telrora.registry.ModDamageTypes;
import com.telrora.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 「斩」。
 *
 * <ul>
 * <li>{@link #perform(net.minecraft.world.entity.player.Player, net.minecraft.world.entity.LivingEntity)}
 * ：重斩——20 段斩击特效、10 声连斩，结算法术伤害（占最大生命 12%，保底 8）。</li>
 * <li>{@link #performDomain}：领域斩——6 段斩击特效、3 声连斩，结算真实伤害（占最大生命 35%，保底 25）。</li>
 * </ul>
 *
 * <p>
 * 特效与音效按刻排队播放，伤害在 {@link #SETTLE_DELAY} 刻后一次结算。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SukunaCleave {

    private static final int STRIKES = 20;
    private static final int SOUND_EVERY = 2;
    private static final int SOUND_COUNT = 10;
    private static final int DOMAIN_STRIKES = 6;
    private static final int DOMAIN_SOUND_COUNT = 3; // 音效 3 段成串，约领域斩一半的量
    // 落点结算延迟：在最后一段斩击与音效之后才真正掉血。
    private static final int SETTLE_DELAY = 25;
    private static final float PERCENT = 0.12F;
    private static final float MIN_DAMAGE = 8F;
    // 领域斩更狠：占最大生命 35%，保底 25。
    private static final float DOMAIN_PERCENT = 0.35F;
    private static final float DOMAIN_MIN_DAMAGE = 25F;

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /** 按玩家排队的延迟落点动作：起手 N 刻后结算。 */
    private static final Map<UUID, List<Pending>> QUEUE = new ConcurrentHashMap<>();

    private SukunaCleave() {
    }

    /**
     * Example: a target with 20 max health takes max(2.4, 8) = 8, and one with 200 takes 24.
     * Effects run on ticks 1–20, sounds on 2, 4 … 20, and damage on 25.
     */
    public static void perform(Player owner, LivingEntity target) {
        perform(owner, target, PERCENT, MIN_DAMAGE, false, STRIKES, SOUND_COUNT);
    }

    /**
     * Example: 100 max health gives max(35, 25) = 35. Effects and sounds both stop at tick 6,
     * leaving a gap before damage lands at tick 25.
     */
    public static void performDomain(Player owner, LivingEntity target) {
        // 领域斩：6 段、真实伤害，占最大生命 35%，保底 25。
        perform(owner, target, DOMAIN_PERCENT, DOMAIN_MIN_DAMAGE, true, DOMAIN_STRIKES, DOMAIN_SOUND_COUNT);
    }

    private static void perform(Player owner, LivingEntity target, float percent, float minDamage,
            boolean trueDamage, int strikes, int soundCount) {
        // Both the client check and the ServerLevel check guard the server-only particle and sound
        // calls. A target for which m_21224_ is already true gets nothing, not even the opening
        // sound.
        if (owner.m_9236_().f_46443_) {
            return;
        }
        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (target.m_21224_()) {
            return;
        }

        // 起手：第一声斩击音效（无延迟）。
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.SLASH.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);

        // Strike i runs i ticks after the cast, one per tick; each closure holds the target and
        // level captured here.
        for (int i = 1; i <= strikes; i++) {
            schedule(owner, i, () -> {
                if (target.m_21224_()) {
                    return;
                }
                slashFx(level, target);
            });
        }
        // 后续音效每 SOUND_EVERY 刻一声，落点前收住。
        for (int i = 1; i <= soundCount; i++) {
            schedule(owner, i * SOUND_EVERY, () -> {
                if (target.m_21224_()) {
                    return;
                }
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.SLASH.get(),
                        SoundSource.PLAYERS, 1.0F, 1.0F);
            });
        }

        // 落点结算：最后一段之后才真正掉血。
        schedule(owner, SETTLE_DELAY, () -> settle(owner, level, target, percent, minDamage, trueDamage));
    }

    /** 落点：按比例结算伤害并播放重斩音效；未造成伤害时记录日志。 */
    private static void settle(Player owner, ServerLevel level, LivingEntity target,
            float percent, float minDamage, boolean trueDamage) {
        if (owner.m_9236_() != level) {
            return; // 施法者不在同一世界
        }
        if (!owner.m_6084_()) {
            return; // 施法者已死
        }
        if (target.m_21224_() || !target.m_6084_()) {
            return;
        }
        // The larger of the share and the floor wins, so the floor decides for small targets.
        float amount = Math.max(target.m_21233_() * percent, minDamage);
        // 结算前重置无敌帧，否则伤害可能被无敌帧挡下。
        target.f_19802_ = 0;
        // The boolean result picks the branch below: true plays the heavy sound, false only logs.
        boolean hit = target.m_6469_(trueDamage ? ModDamageTypes.trueDamage(owner) : ModDamageTypes.spell(owner), amount);
        if (hit) {
            // 重斩落点音效——音量高于连斩。
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.CLEAVE.get(),
                    SoundSource.PLAYERS, 1.3F, 1.0F);
        } else {
            // 留痕，方便排查「斩无伤害」（无敌帧/取消伤害等）。
            TelroraMod.LOGGER.info("[telrora] cleave settled but dealt nothing: {} -> {}",
                    amount, target.m_6095_().m_147048_());
        }
    }

    /** 单道斩的特效：在目标身上随机一点发出两种粒子。 */
    private static void slashFx(ServerLevel level, LivingEntity target) {
        // 把特效落在身体范围内的随机一点，不只贴地一点——动画/爆炸要分布在目标身上。
        Vec3 center = target.m_20182_().m_82520_(0D, target.m_20206_() / 2D, 0D);
        // The x and z offsets span ±m_20205_ and y spans ±half of m_20206_ around the centre; for
        // example, 0.6 and 1.8 give ±0.6 and ±0.9.
        double x = center.f_82479_ + (RANDOM.m_188500_() - 0.5D) * target.m_20205_() * 2D;
        double y = center.f_82480_ + (RANDOM.m_188500_() - 0.5D) * target.m_20206_();
        double z = center.f_82481_ + (RANDOM.m_188500_() - 0.5D) * target.m_20205_() * 2D;
        level.m_8767_(ParticleTypes.f_123766_, x, y, z, 1, 0D, 0D, 0D, 0D);
        level.m_8767_(ParticleTypes.f_123797_, x, y, z, 4, 0.15D, 0.15D, 0.15D, 0.2D);
    }

    /**
     * 每游戏刻推进该玩家的延迟落点队列；到点者按序执行。
     */
    public static void tick(Player player) {
        List<Pending> list = QUEUE.get(player.m_20148_());
        if (list == null || list.isEmpty()) {
            return;
        }
        // Every entry is decremented in one pass, so a delay of 1 runs on the first tick call
        // after scheduling and a delay of 25 on the 25th.
        List<Pending> ready = null;
        for (Pending p : list) {
            p.ticks--;
            if (p.ticks <= 0) {
                if (ready == null) {
                    ready = new ArrayList<>();
                }
                ready.add(p);
            }
        }
        if (ready == null) {
            return;
        }
        // Due entries leave the list before any of them runs, so a throwing action is not retried.
        // removeAll matches by identity, because Pending keeps Object equality. Each exception is
        // logged and the remaining actions still run in queue order.
        list.removeAll(ready);
        for (Pending p : ready) {
            try {
                p.action.run();
            } catch (Exception e) {
                TelroraMod.LOGGER.error("[telrora] cleave pending action failed", e);
            }
        }
    }

    /** 玩家登出时清空延迟队列，避免内存泄漏。 */
    public static void clear(UUID playerId) {
        QUEUE.remove(playerId);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().m_20148_());
    }

    private static void schedule(Player owner, int delay, Runnable action) {
        // The per-player list is created on first use and stays in the map once emptied; tick
        // skips empty lists, and clear removes the entry.
        QUEUE.computeIfAbsent(owner.m_20148_(), k -> new ArrayList<>()).add(new Pending(delay, action));
    }

    private static final class Pending {
        /**
         * Remaining ticks, counted down in place by tick.
         */
        private int ticks;
        private final Runnable action;

        private Pending(int ticks, Runnable action) {
            this.ticks = ticks;
            this.action = action;
        }
    }
}
