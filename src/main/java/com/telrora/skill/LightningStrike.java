/*
 * Adds lightning effects to a hit once progress reaches 1.0. It sets the victim on fire, deals
 * extra damage scaled from the player's attribute (plus a share of a victim value from progress
 * 5), plays particles and sounds, then tries to summon a tagged bolt. LAST_BOLT limits bolts to
 * one per player every 20 game ticks. onStruck cancels the strike for the entity recorded as a
 * tagged bolt's cause.
 */
package com.telrora.skill;

import com.telrora.registry.ModDamageTypes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 雷击：适应进度达标时，命中附带点燃、雷伤并召雷。 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LightningStrike {
    private static final float NEED = 1.0F;
    /**
     * From progress 2, the stronger fire time, damage share and lower pitches are used.
     */
    private static final float TIER_2 = 2.0F;
    private static final float TIER_5 = 5.0F;
    private static final int FIRE_SECONDS = 4;
    private static final int FIRE_SECONDS_T2 = 8;
    private static final float THUNDER = 0.30F;
    private static final float THUNDER_T2 = 0.60F;
    private static final float HP_PERCENT = 0.05F;
    private static final int BOLT_COOLDOWN = 20;
    private static final String BOLT_TAG = "telrora_strike_bolt";

    private LightningStrike() {}

    public static void onHit(Player player, LivingEntity victim, float progress) {
        if (progress < NEED) return;
        if (victim.m_21224_()) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        boolean strong = progress >= TIER_2;
        victim.m_20254_(strong ? FIRE_SECONDS_T2 : FIRE_SECONDS);

        // A negative attribute value is clamped to 0 so the multiplier never yields negative
        // damage.
        float base = (float) player.m_21133_(Attributes.f_22281_);
        if (base < 0.0F) base = 0.0F;
        float amount = base * (strong ? THUNDER_T2 : THUNDER);
        // Example: base 10 at progress 5 gives 10 × 0.60 = 6, plus 0.05 × 20 = 1 for a victim
        // value of 20, so 7 in total. At progress 1.5 it gives 3.
        if (progress >= TIER_5) amount += victim.m_21233_() * HP_PERCENT;
        // With zero damage no damage call is made, but fire, effects and the bolt attempt still
        // happen.
        if (amount > 0.0F) {
            victim.f_19802_ = 0;
            victim.m_6469_(ModDamageTypes.lightning(player), amount);
        }

        double x = victim.m_20185_();
        double y = victim.m_20186_() + victim.m_20206_() * 0.5;
        double z = victim.m_20189_();
        double dx = victim.m_20205_() * 0.5;
        double dy = victim.m_20206_() * 0.4;
        level.m_8767_(ParticleTypes.f_175830_, x, y, z, 8, dx, dy, dx, 0.05);
        level.m_8767_(ParticleTypes.f_123744_, x, y, z, 6, dx, dy * 0.6, dx, 0.02);

        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS,
                0.45F, strong ? 1.15F : 1.35F);
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS,
                0.35F, strong ? 1.5F : 1.7F);
        summonBolt(player, victim);
    }

    /**
     * Holds the game time of each player's last bolt, keyed by UUID.
     */
    private static final Map<UUID, Long> LAST_BOLT = new ConcurrentHashMap<>();

    private static void summonBolt(Player player, LivingEntity victim) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // 召雷冷却：按玩家所在世界的游戏时间限流，避免连击时频繁召雷。
        long now = level.m_46467_();
        Long last = LAST_BOLT.get(player.m_20148_());
        // Within 20 ticks of the last bolt only the summon is skipped; fire and damage from onHit
        // have already been applied.
        if (last != null && now - last < BOLT_COOLDOWN) return;
        // The stamp is written before creation, so a null bolt still starts the cooldown.
        LAST_BOLT.put(player.m_20148_(), now);
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) return;
        bolt.m_6027_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
        // The player is recorded as the bolt's cause; the tag lets onStruck spare him.
        if (player instanceof ServerPlayer server) bolt.m_20879_(server);
        // The tag marks bolts from this class, so onStruck touches no other bolts.
        bolt.m_20049_(BOLT_TAG);
        level.m_7967_(bolt);
    }

    /** 召雷者不被自己召来的雷劈中。 */
    @SubscribeEvent
    public static void onStruck(EntityStruckByLightningEvent event) {
        LightningBolt bolt = event.getLightning();
        // Cancels only when the bolt carries BOLT_TAG and its recorded cause is the struck entity.
        // Other entities hit by the same bolt are struck as usual.
        if (bolt.m_19880_().contains(BOLT_TAG) && bolt.m_20870_() == event.getEntity()) event.setCanceled(true);
    }
}
