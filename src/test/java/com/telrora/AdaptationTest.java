/*
 * JUnit scenarios drive a running server through Host, in which a wheel holder is hurt, fights
 * zombies, mines, eats, fishes and changes level. They check the adaptation progress per track and
 * key, the chat lines, and the effects, attributes and client-side values each percentage brings.
 * The /telrora set commands jump a key straight to a percentage, and host.tick lets announcements,
 * growth, decay and client sync catch up. Each test starts its own host under a distinct player
 * name and drains messages with takeMessages before the part it checks.
 */
package com.telrora;

import static com.telrora.Play.said;
import static org.junit.jupiter.api.Assertions.*;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.AirJump;
import com.telrora.adapt.LiquidWalk;
import com.telrora.adapt.Track;
import com.telrora.client.ClientDarkSight;
import com.telrora.client.GlitchFx;
import com.telrora.client.WheelHud;
import com.telrora.skill.EatAdaptation;
import com.telrora.skill.MiningAdaptation;
import com.telrora.skill.SignatureAttack;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

class AdaptationTest {
    /**
     * Keys combine a kind with a registry id. A fall hit files under FALL, and zombies file under
     * ZOMBIE on both the defense and the attack track.
     */
    static final String FALL = "damage:minecraft:fall";
    static final String ZOMBIE = "entity:minecraft:zombie";

    /** The wheel taken, effects cleared, and the ceremony's messages dropped. */
    static ServerPlayer withWheel(Host host) {
        ServerPlayer p = Play.wheelHolderWithoutEffects(host);
        // Drops the wheel grant's messages so that later said() checks see only what the test
        // itself causes.
        host.takeMessages();
        return p;
    }

    /**
     * Builds the fall source from the player's level on each call, so every hit through it files
     * under FALL.
     */
    static DamageSource fall(ServerPlayer p) { return p.m_9236_().m_269111_().m_268989_(); }

    /**
     * Returns -1 when the effect is absent. Otherwise the amplifier is zero-based, so 4 means
     * level five.
     */
    static int amplifier(ServerPlayer p, MobEffect effect) {
        MobEffectInstance i = p.m_21124_(effect);
        return i == null ? -1 : i.m_19564_();
    }

    static float glitchPulse() throws Exception {
        // The field is private and static, hence the reflection and the null instance. A value
        // above zero after a refused hit shows the client glitch fired.
        var f = GlitchFx.class.getDeclaredField("pulse");
        f.setAccessible(true);
        return f.getFloat(null);
    }

    /**
     * Follows one defense key through its whole life: partial progress from hits, damage cut in
     * proportion, growth over time to full, a refused hit, then decay after the hold ends.
     */
    @Test
    void hurtByFallingAdaptsUntilTheHitIsCancelledThenFades() throws Exception {
        Host host = Host.start("AdaptFaller");
        ServerPlayer p = withWheel(host);
        float baseMax = p.m_21233_();
        // Twenty one-point hits, eleven ticks apart, start the key; the range check below shows
        // they stop short of full.
        for (int i = 0; i < 20; i++) {
            p.m_6469_(fall(p), 1f);
            host.tick(11);
        }
        List<String> said = host.takeMessages();
        assertTrue(said(said, "Adapting to Falling..."), said.toString());
        float progress = Play.progress(p, Track.DEFENSE, FALL);
        assertTrue(progress > 0.2f && progress < 1f, "progress " + progress);

        float hp = p.m_21223_();
        p.m_6469_(fall(p), 4f);
        // The hit is cut by the progress fraction. At progress 0.6, a 4-point fall costs 4 × 0.4 =
        // 1.6 health.
        assertEquals(4f * (1f - progress), hp - p.m_21223_(), 0.01f);

        // Progress keeps climbing with no further hits, and within these 400 ticks it passes 75
        // percent and reaches full, along with the wheel's own line.
        host.tick(400);
        said = host.takeMessages();
        assertTrue(said(said, "Defense: Falling at 75%"), said.toString());
        assertTrue(said(said, "Fully adapted to Falling"), said.toString());
        assertTrue(said(said, "The wheel turns."), said.toString());
        // Full defense adds 8 to maximum health and makes m_21230_ report 5. The health bonus is
        // removed again once the key fades.
        assertEquals(baseMax + 8f, p.m_21233_(), 0.001f);
        assertEquals(5, p.m_21230_());

        GlitchFx.reset();
        hp = p.m_21223_();
        // At full, the hit is refused. The call returns false, health is the same a tick later,
        // and the glitch pulse has fired.
        assertFalse(p.m_6469_(fall(p), 5f));
        host.tick(1);
        assertEquals(hp, p.m_21223_());
        assertTrue(glitchPulse() > 0f);

        // The decay test puts the hold between 580 and 620 ticks, so 1400 ticks is ample for decay
        // to start and pull progress below full.
        host.tick(600 + 800);
        said = host.takeMessages();
        assertTrue(said(said, "Defense: adaptation to Falling is fading"), said.toString());
        assertTrue(Play.progress(p, Track.DEFENSE, FALL) < 1f);
        assertEquals(baseMax, p.m_21233_(), 0.001f);
    }

    /**
     * Twenty zombie punches plus 400 ticks take attack progress to at least 150 percent. At that
     * point the mastery line, the extra spell strike and the signature servant all appear.
     */
    @Test
    void hittingZombiesAdaptsAttackWithMultiplierStrikeAndSignature() {
        Host host = Host.start("AdaptStriker");
        ServerPlayer p = withWheel(host);
        Zombie z = Play.zombieBeside(p, 2, 0);
        for (int i = 0; i < 20; i++) {
            p.standInAttack(z);
            // Healing the zombie to full after each punch keeps the same target alive for all
            // twenty.
            z.m_21153_(z.m_21233_());
            host.tick(11);
        }
        host.tick(400);
        List<String> said = host.takeMessages();
        assertTrue(said(said, "Mastered attacks against"), said.toString());
        assertTrue(Play.progress(p, Track.ATTACK, ZOMBIE) >= 1.5f);

        host.tick(20);
        float hp = z.m_21223_();
        p.standInAttack(z);
        // the punch of 1 times 4 (at 100 %) and a spell strike of 0.5, both through the zombie's 2 armour
        assertEquals(4.4f, hp - z.m_21223_(), 0.01f);
        // Counts zombies within 8 blocks that carry the servant tag. Exactly one shows the
        // signature summoned a single servant.
        long servants = p.m_9236_().m_6443_(Zombie.class, p.m_20191_().m_82400_(8),
                e -> e.m_19880_().contains(SignatureAttack.SERVANT_TAG)).size();
        assertEquals(1, servants);
    }

    /**
     * Forty-five broken blocks fill the daily mining key, which pays out haste and a mining power
     * mirrored on the client.
     */
    @Test
    void miningAdaptsWithHasteAndMiningPowerOnTheClient() {
        Host host = Host.start("AdaptMiner");
        ServerPlayer p = withWheel(host);
        // Each pass places stone at a fresh z from 0 to 44 and breaks it at once, so no position
        // repeats. The assert checks that each break succeeds.
        for (int i = 0; i < 45; i++) {
            BlockPos pos = new BlockPos(3, 60, i);
            p.m_9236_().m_46597_(pos, Blocks.f_50069_.m_49966_());
            assertTrue(p.standInBreakBlock(pos));
        }
        host.tick(20);
        List<String> said = host.takeMessages();
        assertTrue(said(said, "Daily: Mining at 50%"), said.toString());
        assertTrue(said(said, "Fully adapted to Mining"), said.toString());
        // Full mining grants haste at amplifier 4, that is, level five.
        assertEquals(4, amplifier(p, MobEffects.f_19598_));
        int percent = AdaptationManager.percent(Play.progress(p, Track.DAILY, "daily:mining"));
        assertTrue(percent >= 100);
        // The client copy must equal the server's own percent conversion of the same progress, so
        // rounding has to agree on both sides.
        assertEquals(percent, MiningAdaptation.clientPower());
    }

    /**
     * Shows that one hit can file under two defense keys, and that a creature key says nothing
     * until it completes.
     */
    @Test
    void defenseKeysComeFromTheDamageTypeAndTheAttacker() {
        Host host = Host.start("AdaptKeys");
        ServerPlayer p = withWheel(host);
        Zombie z = Play.zombieBeside(p, 1, 0);
        // A zombie's hit adds both the mob_attack damage key and the zombie entity key.
        p.m_6469_(p.m_9236_().m_269111_().m_269333_(z), 1f);
        host.tick(11);
        // A generic hit involves no creature and adds only its damage key, for three keys in all.
        p.m_6469_(p.m_9236_().m_269111_().m_269264_(), 1f);
        AdaptationData d = AdaptationManager.data(p);
        assertEquals(Set.of("damage:minecraft:mob_attack", ZOMBIE, "damage:minecraft:generic"),
                d.keys(Track.DEFENSE));
        List<String> said = host.takeMessages();
        assertTrue(said(said, "Adapting to Mob attacks..."), said.toString());
        // a creature key stays quiet until it is complete
        assertEquals(2, said.stream().filter(m -> m.startsWith("Adapting to")).count(), said.toString());

        // At 99 percent a single further zombie hit completes the creature key, which announces
        // the signature rather than a defense line naming the entity.
        host.command("/telrora set defense zombie 99");
        host.tick(11);
        p.m_6469_(p.m_9236_().m_269111_().m_269333_(z), 1f);
        host.tick(40);
        said = host.takeMessages();
        assertTrue(said(said, "Signature learned"), said.toString());
        assertFalse(said(said, "Defense: entity"), said.toString());
    }

    /**
     * Progress set by command is stored as a fraction. A small hit above full adds nothing, while
     * a large one still grows the key.
     */
    @Test
    void hitsAddToProgressFromTheFloorOnly() {
        Host host = Host.start("AdaptGrowth");
        ServerPlayer p = withWheel(host);
        host.command("/telrora set defense fall 140");
        p.m_6469_(fall(p), 1f);
        // The command's 140 is stored as 1.4, and the one-point fall leaves it there to within
        // 1e-4.
        assertEquals(1.4f, Play.progress(p, Track.DEFENSE, FALL), 1e-4f);

        host.command("/telrora set defense fall 150");
        host.takeMessages();
        host.tick(20);
        // A ten-point hit grows the key past 1.5 even though it is already above full.
        p.m_6469_(fall(p), 10f);
        float grown = Play.progress(p, Track.DEFENSE, FALL);
        assertTrue(grown > 1.5f, "grown " + grown);
        List<String> said = host.takeMessages();
        // the announced milestone was reset: the gain reports every milestone up to it again
        assertTrue(said(said, "Fully adapted to Falling"), said.toString());
    }

    /**
     * Attack progress multiplies damage in steps. It unlocks true damage at 200 percent and
     * one-hit kill at 1000, where progress is capped.
     */
    @Test
    void attackTiersMultiplyUnlockAndStopAtTheCap() {
        Host host = Host.start("AdaptTiers");
        ServerPlayer p = withWheel(host);
        Zombie z = Play.zombieBeside(p, 2, 0);
        // The zombie has 50 health and no armour, and the player has 10 attack, so each punch's
        // damage reads straight off the health lost.
        z.m_21051_(Attributes.f_22276_).m_22100_(50);
        z.m_21051_(Attributes.f_22284_).m_22100_(0);
        p.m_21051_(Attributes.f_22281_).m_22100_(10);
        // Each pair is a percent and its expected damage. 24 leaves the 10-point punch unchanged,
        // 25 gives 16 and 50 gives 25, so the steps fall at those thresholds.
        for (int[] c : new int[][]{{24, 10}, {25, 16}, {50, 25}}) {
            host.command("/telrora set attack zombie " + c[0]);
            z.m_21153_(50);
            // f_19802_ is zeroed before each measured punch, as in every punch of these tests, so
            // back-to-back punches each count.
            z.f_19802_ = 0;
            p.standInAttack(z);
            assertEquals(c[1], 50 - z.m_21223_(), 0.01f, c[0] + "%");
        }
        // From 199, one punch takes the key to 200 percent and announces both that milestone and
        // the true damage unlock.
        host.command("/telrora set attack zombie 199");
        host.takeMessages();
        z.m_21153_(50);
        z.f_19802_ = 0;
        p.standInAttack(z);
        List<String> said = host.takeMessages();
        assertTrue(said(said, "reached 200%"), said.toString());
        assertTrue(said(said, "Unlocked: true damage"), said.toString());

        host.command("/telrora set attack zombie 999");
        z.m_21051_(Attributes.f_22276_).m_22100_(1000);
        z.m_21153_(1000);
        z.f_19802_ = 0;
        p.standInAttack(z);
        // Set at 999 and hit once more, progress stops at exactly 10, that is, 1000 percent.
        assertEquals(10f, Play.progress(p, Track.ATTACK, ZOMBIE), 1e-4f);
        said = host.takeMessages();
        assertTrue(said(said, "reached 1000%"), said.toString());
        assertTrue(said(said, "Unlocked: one-hit kill"), said.toString());
        z.f_19802_ = 0;
        p.standInAttack(z);
        // With one-hit kill unlocked, a 10-point punch kills a zombie with 1000 health.
        assertTrue(z.m_21224_());
    }

    /**
     * Keys hold their value for a while, then decay and are dropped. An effect key set above full
     * is instead kept at exactly full.
     */
    @Test
    void keysHoldThenDecayAndEffectKeysStayAtFull() {
        Host host = Host.start("AdaptDecay");
        ServerPlayer p = withWheel(host);
        host.command("/telrora set defense fall 150");
        host.command("/telrora set defense \"effect:minecraft:poison\" 150");
        host.command("/telrora set daily mining 100");
        // At 580 ticks both values are still exactly as set, so the hold has not ended yet.
        host.tick(580);
        assertEquals(1.5f, Play.progress(p, Track.DEFENSE, FALL), 1e-4f);
        assertEquals(1f, Play.progress(p, Track.DAILY, "daily:mining"), 1e-4f);
        // By 620 ticks both have started to fall and the fading line has been sent.
        host.tick(40);
        assertTrue(Play.progress(p, Track.DEFENSE, FALL) < 1.5f);
        assertTrue(Play.progress(p, Track.DAILY, "daily:mining") < 1f);
        assertTrue(said(host.takeMessages(), "adaptation to Falling is fading"));
        // Another 2000 ticks decays fall and mining to nothing and removes both keys, while poison
        // rests at exactly 1.
        host.tick(2000);
        AdaptationData d = AdaptationManager.data(p);
        assertFalse(d.keys(Track.DEFENSE).contains(FALL));
        assertFalse(d.keys(Track.DAILY).contains("daily:mining"));
        assertEquals(1f, d.get(Track.DEFENSE, "effect:minecraft:poison"), 1e-4f);
    }

    /**
     * One setup pass feeds every listed daily trigger plus the swarm and poison defense keys.
     * Water and then lava at the feet feed two more keys.
     */
    @Test
    void dailyTriggersFeedTheirKeys() {
        Host host = Host.start("AdaptDaily");
        ServerPlayer p = withWheel(host);
        ServerLevel level = (ServerLevel) p.m_9236_();
        p.m_6021_(0.5, 60, 0.5);
        level.m_46597_(new BlockPos(0, 62, 0), Blocks.f_50069_.m_49966_());
        p.m_6858_(true);
        p.m_6135_();
        p.m_20334_(0, 0, 0);
        // Five zombies at 3 to 7 blocks away feed the defense swarm key.
        for (int i = 0; i < 5; i++) Play.zombieBeside(p, 3 + i, 0);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 0));
        p.standInFish(List.of(new ItemStack(Items.f_42656_)));
        // The enchanting event is posted straight onto the Forge bus with a table position beside
        // the player.
        MinecraftForge.EVENT_BUS.post(new EnchantmentLevelSetEvent(level, new BlockPos(2, 60, 0), 0, 15,
                new ItemStack(Items.f_42517_), 10));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42452_, 16));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42436_));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        host.tick(40);
        AdaptationData d = AdaptationManager.data(p);
        // Every daily key named here must have grown above zero within the 40 ticks.
        for (String key : List.of("sprint", "jump", "dark", "cave", "fishing", "enchant", "eat", "throw"))
            assertTrue(d.get(Track.DAILY, "daily:" + key) > 0f, key + " in " + d.keys(Track.DAILY));
        assertTrue(d.get(Track.DEFENSE, "swarm") > 0f, d.keys(Track.DEFENSE).toString());
        assertTrue(d.get(Track.DEFENSE, "effect:minecraft:poison") > 0f, d.keys(Track.DEFENSE).toString());

        // Water set at the player's own block feeds the water key within 20 ticks. Lava at the
        // same spot then feeds the lava key.
        level.m_46597_(p.m_20183_(), Blocks.f_49990_.m_49966_());
        host.tick(20);
        assertTrue(d.get(Track.DAILY, "daily:water") > 0f, d.keys(Track.DAILY).toString());
        level.m_46597_(p.m_20183_(), Blocks.f_49991_.m_49966_());
        host.tick(20);
        assertTrue(d.get(Track.DAILY, "daily:lava") > 0f, d.keys(Track.DAILY).toString());
    }

    /**
     * Sets daily keys high by command, then checks that each reward is active on the server and
     * has reached the client.
     */
    @Test
    void dailyRewardsReachTheClient() {
        Host host = Host.start("AdaptRewards");
        ServerPlayer p = withWheel(host);
        Zombie z = Play.zombieBeside(p, 3, 0);
        // Each entry is a key and a percent, and the asserts below trace the rewards these give.
        for (String c : List.of("sprint 300", "water 200", "eat 100", "dark 200", "jump 100"))
            host.command("/telrora set daily " + c);
        // Food is dropped to 5, so a full bar of 20 after 20 ticks shows the eat reward at work.
        p.m_36324_().m_38705_(5);
        host.tick(20);
        // These settings give four air-jump tiers on the client, amplifier 7 on that effect, and a
        // step height addition of 0.9.
        assertEquals(4, AirJump.clientTiers());
        assertEquals(7, amplifier(p, MobEffects.f_19596_));
        assertEquals(0.9, p.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get()).m_22135_(), 1e-6);
        assertEquals(20, p.m_36324_().m_38702_());
        // Liquid walk on the client takes the water mask.
        assertEquals(LiquidWalk.WATER, LiquidWalk.currentMask(host.client().f_91074_));
        // He walks off a stone ledge over still water two deep and stands on its surface.
        BlockPos feet = p.m_20183_();
        // Builds a ledge. Under the player's column there is stone at depths 1 to 3; in the three
        // columns toward negative x there is water at depths 1 and 2 over stone.
        for (int dx = -3; dx <= 0; dx++) {
            p.m_9236_().m_46597_(feet.m_7918_(dx, -1, 0), (dx == 0 ? Blocks.f_50069_ : Blocks.f_49990_).m_49966_());
            p.m_9236_().m_46597_(feet.m_7918_(dx, -2, 0), (dx == 0 ? Blocks.f_50069_ : Blocks.f_49990_).m_49966_());
            p.m_9236_().m_46597_(feet.m_7918_(dx, -3, 0), Blocks.f_50069_.m_49966_());
        }
        // The push toward negative x carries him off the ledge.
        p.m_20334_(-0.6, 0, 0);
        host.tick(20);
        assertTrue(p.m_9236_().m_8055_(p.m_20183_().m_7495_()).m_60713_(Blocks.f_49990_), "over the water");
        // His feet stay at the ledge height and he counts as on the ground, so the water's surface
        // holds him up.
        assertEquals(feet.m_123342_(), p.m_20186_(), 1e-9);
        assertTrue(p.m_20096_());
        assertTrue(amplifier(p, MobEffects.f_19592_) >= 0);
        assertEquals(100, EatAdaptation.clientPercent());
        assertTrue(ClientDarkSight.hostile().contains(z.m_19879_()));
        assertEquals(0, amplifier(p, MobEffects.f_19611_));
        assertEquals(4, amplifier(p, MobEffects.f_19603_));

        float hp = p.m_21223_();
        // This damage source's hit is refused, and health does not change.
        assertFalse(p.m_6469_(p.m_9236_().m_269111_().m_269063_(), 2f));
        assertEquals(hp, p.m_21223_());
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42406_));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertEquals(0, p.m_21212_(), "bread is refused at the held full food bar");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42436_));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // A different food is accepted. The value reads 21 here with eat at 100 percent, against
        // 16 at 200 percent in the crafts test.
        assertEquals(21, p.m_21212_());
    }

    /**
     * Sleeping wipes every defense key. Moving to the Nether drops the fall key but awakens fire
     * at 25 percent. Respawning keeps what is there.
     */
    @Test
    void sleepAndANewRealmClearProgressWhichDeathKeeps() {
        Host host = Host.start("AdaptRealm");
        ServerPlayer p = withWheel(host);
        host.command("/telrora set defense fall 50");
        host.takeMessages();
        p.standInSleep(p.m_20183_());
        assertTrue(AdaptationManager.data(p).keys(Track.DEFENSE).isEmpty());
        assertTrue(said(host.takeMessages(), "Your adaptations were cleared."));

        host.command("/telrora set defense fall 50");
        // The level change drops the fall key set just before and leaves only the fire key.
        p.m_5489_(host.server().m_129880_(Level.f_46429_));
        host.tick(1);
        assertEquals(Set.of("damage:minecraft:on_fire"), AdaptationManager.data(host.player()).keys(Track.DEFENSE));
        List<String> said = host.takeMessages();
        assertTrue(said(said, "The Nether's heat awakens your fire adaptation."), said.toString());
        assertTrue(said(said, "at 25%"), said.toString());

        float fire = Play.progress(host.player(), Track.DEFENSE, "damage:minecraft:on_fire");
        // Respawn returns a new player object, yet the fire progress carries over to it unchanged.
        ServerPlayer reborn = host.respawn();
        assertNotSame(p, reborn);
        assertEquals(fire, Play.progress(reborn, Track.DEFENSE, "damage:minecraft:on_fire"), 1e-4f);
    }

    /**
     * Checks that the wheel HUD state reaches a client that connects again, even though nothing
     * changed on the server.
     */
    @Test
    void theHudReachesTheFreshClientAfterARelog() {
        Host host = Host.start("AdaptHudRelog");
        withWheel(host);
        // Twenty ticks let the first HUD state reach the original client before the relog.
        host.tick(20);
        assertTrue(WheelHud.hasWheel());
        host.relog();
        host.tick(20);
        assertTrue(WheelHud.hasWheel(), "the unchanged HUD is sent again to the new client");
    }

    /**
     * Fishing, enchanting and eating rewards each scale with their daily key's percent.
     */
    @Test
    void fishingEnchantingAndEatingRewardsGrowWithProgress() {
        Host host = Host.start("AdaptCrafts");
        ServerPlayer p = withWheel(host);
        host.command("/telrora set daily fishing 300");
        List<ItemStack> caught = new ArrayList<>(List.of(new ItemStack(Items.f_42656_)));
        // The catch list is changed in place: the single fish grows to three entries at 300
        // percent.
        assertTrue(p.standInFish(caught));
        // a second copy at 200 %, and a treasure from 300 %
        assertEquals(3, caught.size());

        host.command("/telrora set daily enchant 250");
        EnchantmentLevelSetEvent table = new EnchantmentLevelSetEvent(p.m_9236_(), p.m_20183_(), 0, 15,
                new ItemStack(Items.f_42517_), 10);
        MinecraftForge.EVENT_BUS.post(table);
        // At 250 percent the enchant level offered rises from 10 to 12.
        assertEquals(12, table.getEnchantLevel());

        host.command("/telrora set daily eat 200");
        host.takeMessages();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42436_));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertEquals(16, p.m_21212_());
        // Waiting one tick more than the 16 read above lets the meal finish and announce what it
        // grants.
        host.tick(17);
        assertTrue(said(host.takeMessages(), "The meal grants"));
    }
}
