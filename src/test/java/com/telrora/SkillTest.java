/*
 * Drives each skill on a Host-run server from the trigger a player makes, then asserts on what
 * changed: health, motion, effects, blocks, spawned entities or chat lines. Each test gets its own
 * Host under its own player name, so no state is shared between tests. The start helper runs first
 * in every test: it lays the floor, grants the wheel and drains the messages. Adaptation levels
 * are then set with /telrora commands before the trigger. holdBlade and holdBladeOnCombo depend on
 * start, because taking the wheel is what puts the blade in the inventory.
 */
package com.telrora;

import static com.telrora.Play.said;
import static org.junit.jupiter.api.Assertions.*;

import com.telrora.adapt.AnalyzeData;
import com.telrora.adapt.Track;
import com.telrora.client.TelroraKeys;
import com.telrora.entity.SlashProjectile;
import com.telrora.entity.WorldSlashProjectile;
import com.telrora.registry.ModEffects;
import com.telrora.registry.ModItems;
import com.telrora.skill.EatAdaptation;
import com.telrora.skill.MiningAdaptation;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J19: each skill from the trigger the player makes, checked on what the player or the target gets. */
class SkillTest {

    /** A fresh server with a stone floor under the player, who takes the wheel item as the game gives it. */
    static Host start(String name) {
        Host host = Host.start(name);
        ServerPlayer p = host.player();
        Play.stoneFloor(p.m_284548_(), -12, 12, -12, 24);
        // The grant is only handed over here; the single tick that follows lets it take effect
        // before the helper returns.
        Play.takeWheel(p);
        host.tick(1);
        // Drains the grant's own chat output, so a later said() check can only be satisfied by
        // text the skill under test produced.
        host.takeMessages();
        return host;
    }

    /** Picks the blade's hotbar slot; a tick applies its attack to the player. */
    static void holdBlade(Host host) {
        ServerPlayer p = host.player();
        // Only slots 0 to 8 are scanned. If several slots hold a blade, the last one found is
        // selected; if none does, the selection is left unchanged and the assertion below fails.
        for (int i = 0; i < 9; i++)
            if (p.m_150109_().m_8020_(i).m_150930_(ModItems.TELRORA_BLADE.get())) p.m_150109_().f_35977_ = i;
        assertTrue(p.m_21205_().m_150930_(ModItems.TELRORA_BLADE.get()));
        // The tick runs after the slot change so that the blade's attack is applied to the player
        // before any test attacks.
        host.tick(1);
    }

    /** Holds the blade and sneak-uses it twice, which selects the combo. */
    static void holdBladeOnCombo(Host host) {
        ServerPlayer p = host.player();
        holdBlade(host);
        // Sneaking is switched on only around the two uses, so the cycling stops there. Each
        // sneak-use advances the selection once: from the default light punch to Charged Punch,
        // then to Combo, as bladeCastsTheSelectedMeleeAbilityAndSneakUseCyclesIt shows.
        p.m_20260_(true);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // Sneaking is turned off again so the next use casts the combo instead of cycling past it.
        p.m_20260_(false);
    }

    /** A zombie {@code dx}, {@code dz} from the player, placed with setPos. */
    static Zombie zombie(ServerPlayer p, double dx, double dz) {
        // The offsets apply to x and z only; the zombie keeps the player's height, so it stands on
        // the same floor.
        return Play.zombieAt(p, p.m_20185_() + dx, p.m_20186_(), p.m_20189_() + dz);
    }

    /**
     * Any subtype of the given class also matches. The result comes from Stream.toList, so callers
     * can read it but not change it.
     */
    static <T extends Entity> List<T> all(ServerPlayer p, Class<T> type) {
        return p.m_284548_().standInEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void guardHalvesHitsAndCountersWhileSneakingWithTheBlade() {
        Host host = start("SkGuard");
        ServerPlayer p = host.player();
        holdBlade(host);
        Zombie z = zombie(p, 1, 0);
        p.m_20260_(true);
        // Five ticks let the guard notice the sneak and announce itself before the hit is dealt.
        host.tick(5);
        assertTrue(said(host.takeMessages(), "Guard up."));
        float before = p.m_21223_();
        p.m_6469_(p.m_284548_().m_269111_().m_269333_(z), 8f);
        // The 8-point hit should cost 4 health once halved; the 0.3 tolerance allows for what the
        // armour takes off.
        assertEquals(4f, before - p.m_21223_(), 0.3f, "half of 8, less armour");
        assertTrue(z.m_21223_() < z.m_21233_(), "the attacker takes the counter");
        p.m_20260_(false);
        host.tick(5);
        assertTrue(said(host.takeMessages(), "Guard down."));
    }

    @Test
    void landingFromHighHurtsAndPushesAwayAndBreaksTheGround() {
        Host host = start("SkLand");
        ServerPlayer p = host.player();
        // Fall defense is set to 100 so the landing skill is unlocked before the fall is applied.
        host.command("/telrora set defense fall 100");
        Zombie z = zombie(p, 2, 0);
        p.m_142535_(10f, 1f, p.m_284548_().m_269111_().m_268989_());
        assertTrue(z.m_21223_() < z.m_21233_());
        // The zombie stands at +2 on x, so being pushed away from the player shows up as positive
        // x motion.
        assertTrue(z.m_20184_().f_82479_ > 0, "pushed away from the player");
        // The landing breaks the floor block at (1, 63, 1) but must leave (0, 63, 0) intact.
        assertTrue(p.m_284548_().m_8055_(new BlockPos(1, 63, 1)).m_60795_(), "ground around broken");
        assertFalse(p.m_284548_().m_8055_(new BlockPos(0, 63, 0)).m_60795_(), "the block stood on stays");
    }

    @Test
    void aRespawnedPlayerLandsAnImpactAtOnce() {
        Host host = start("SkLandAgain");
        host.command("/telrora set defense fall 100");
        host.tick(20);
        ServerPlayer p = host.player();
        // This first landing happens in the life before the respawn; the second landing at the end
        // must still hurt the zombie.
        p.m_142535_(10f, 1f, p.m_284548_().m_269111_().m_268989_());
        p = host.respawn();
        // Ten ticks after the respawn let the new player settle before the zombie is spawned
        // beside them.
        host.tick(10);
        Zombie z = zombie(p, 2, 0);
        p.m_142535_(10f, 1f, p.m_284548_().m_269111_().m_268989_());
        assertTrue(z.m_21223_() < z.m_21233_(), "the last life's impact does not hold this one back");
    }

    @Test
    void suffocationAdaptedPlayerWalksThroughBlocksThatMelt() {
        Host host = start("SkPhase");
        ServerPlayer p = host.player();
        host.command("/telrora set defense suffocation 100");
        ServerLevel level = p.m_284548_();
        // The stone is placed in the player's space; after one tick it must be gone while the
        // floor at y 63 stays.
        level.m_46597_(new BlockPos(0, 65, 0), Blocks.f_50069_.m_49966_());
        host.tick(1);
        assertTrue(level.m_8055_(new BlockPos(0, 65, 0)).m_60795_());
        assertFalse(level.m_8055_(new BlockPos(0, 63, 0)).m_60795_(), "the floor under the feet stays");
    }

    @Test
    void adaptedArrowIsSentBackAtItsShooter() {
        Host host = start("SkCounter");
        ServerPlayer p = host.player();
        host.command("/telrora set defense arrow 200");
        // The zombie stands 8 blocks out on +z and owns the arrow, so an arrow sent back toward it
        // must travel along +z.
        Zombie z = zombie(p, 0, 8);
        Arrow arrow = new Arrow(p.m_284548_(), z);
        arrow.m_6034_(p.m_20185_(), p.m_20186_() + 1, p.m_20189_() + 1);
        p.m_284548_().m_7967_(arrow);
        float before = p.m_21223_();
        p.m_6469_(p.m_284548_().m_269111_().arrow(arrow, z), 5f);
        // With arrow defense at 200, the 5-point hit is fully cancelled; the original arrow is
        // removed and a new one is fired.
        assertEquals(before, p.m_21223_());
        assertTrue(arrow.m_213877_());
        // The returned arrow is found as the only arrow that is not the original.
        Arrow back = all(p, Arrow.class).stream().filter(a -> a != arrow).findFirst().orElseThrow();
        assertSame(p, back.m_19749_());
        assertTrue(back.m_20184_().f_82481_ > 1.0, "flies back toward the shooter");
    }

    @Test
    void thrownShotOfAThrowAdaptedPlayerSpeedsUpAndHomes() {
        Host host = start("SkHoming");
        ServerPlayer p = host.player();
        // Throw adaptation at 400 both speeds up the snowball and makes it home in on targets.
        host.command("/telrora set daily throw 400");
        Zombie z = zombie(p, 2, 10);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42452_, 16));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        Snowball shot = all(p, Snowball.class).get(0);
        Vec3 from = shot.m_20182_(), thrown = shot.m_20184_();
        host.tick(1);
        // The first tick's displacement must be 1.4 times the launch speed; for example, a launch
        // speed of 1.0 blocks per tick should cover 1.4 blocks.
        assertEquals(1.4 * thrown.m_82553_(), shot.m_20182_().m_82546_(from).m_82553_(), 0.01, "the first flight is 40 % faster");
        host.tick(1);
        // The zombie sits 2 blocks off the line of flight on +x, so homing shows up as positive x
        // velocity on the second tick.
        assertTrue(shot.m_20184_().f_82479_ > 0, "turns toward the zombie 2 blocks off its line");
        // The shot gets up to ten more ticks and the loop stops early as soon as it is removed.
        for (int i = 0; i < 10 && !shot.m_213877_(); i++) host.tick(1);
        assertTrue(shot.m_213877_());
        // The zombie's box is grown by 0.3 and clipped against the shot's last
        // position-to-next-position segment, which shows the shot was removed by hitting the
        // zombie and not by something else.
        assertTrue(z.m_20191_().m_82400_(0.3).m_82371_(shot.m_20182_(), shot.m_20182_().m_82549_(shot.m_20184_())).isPresent(), "hit the zombie");
    }

    @Test
    void adaptedHarmfulEffectIsRefused() {
        Host host = start("SkPotion");
        ServerPlayer p = host.player();
        host.command("/telrora set defense \"effect:minecraft:poison\" 100");
        // Refusal is checked two ways: the add call returns false, and the poison is not present
        // afterwards.
        assertFalse(p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200)));
        assertFalse(p.m_21023_(MobEffects.f_19614_));
        // An effect with no adaptation behind it must still be accepted, so the refusal applies
        // only to the adapted effect.
        assertTrue(p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200)));
    }

    @Test
    void eatAdaptedPlayerEatsFasterAndGetsABuff() {
        Host host = start("SkEat");
        ServerPlayer p = host.player();
        host.command("/telrora set daily eat 400");
        // Twenty ticks give EatSpeedPacket time to reach the client before the client-side percent
        // is read.
        host.tick(20);
        assertEquals(400, EatAdaptation.clientPercent(), "EatSpeedPacket reached the client");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42436_));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // The use duration must equal what eatTicks gives for 400, so the server and the client
        // helper agree on the same formula.
        assertEquals(EatAdaptation.eatTicks(400), p.m_21212_());
        // Twelve ticks are enough to finish the shortened meal and produce the buff message.
        host.tick(12);
        assertTrue(said(host.takeMessages(), "The meal grants "));
    }

    @Test
    void miningAdaptedBladeBreaksInstantlyWithFortune() {
        Host host = start("SkMining");
        ServerPlayer p = host.player();
        host.command("/telrora set daily mining 350");
        // Twenty ticks let MiningPowerPacket reach the client before clientPower is read.
        host.tick(20);
        assertEquals(350, MiningAdaptation.clientPower(), "MiningPowerPacket reached the client");
        holdBlade(host);
        // At 350 mining power, the blade digs stone at a speed of 1000, which breaks it instantly.
        assertEquals(1000f, p.getDigSpeed(Blocks.f_50069_.m_49966_(), BlockPos.f_121853_));
        // Twenty more ticks pass before the held blade is checked for the fortune level of 2.
        host.tick(20);
        assertEquals(2, p.m_21205_().getEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantments.f_44987_));
    }

    @Test
    void signatureDefenseCancelsKnockbackAndLocksFood() {
        Host host = start("SkSigDef");
        ServerPlayer p = host.player();
        // Both signature defenses are set to 100: the hoglin one cancels knockback and the husk
        // one locks food.
        host.command("/telrora set defense hoglin 100");
        host.command("/telrora set defense husk 100");
        p.m_147240_(1.0, 1.0, 0.0);
        assertEquals(Vec3.f_82478_, p.m_20184_());
        // Food is dropped to 5; one tick later the lock must have restored it to 20.
        p.m_36324_().m_38705_(5);
        host.tick(1);
        assertEquals(20, p.m_36324_().m_38702_());
    }

    @Test
    void bladeExecutesAWoundedUndead() {
        Host host = start("SkExecute");
        ServerPlayer p = host.player();
        holdBlade(host);
        Zombie z = zombie(p, 0, 1);
        // Health 12 leaves the zombie wounded below its full 20, which is the state the execute
        // needs for a single attack to kill it.
        z.m_21153_(12f);
        p.standInAttack(z);
        assertTrue(z.m_21224_());
        assertTrue(said(host.takeMessages(), "Executed "));
    }

    @Test
    void learnedBleedingCutsOnHitAndDrainsOverTime() {
        Host host = start("SkBleed");
        ServerPlayer p = host.player();
        // The name is quoted because it contains a colon.
        host.command("/telrora set attack \"random:bleeding\" 100");
        Zombie z = zombie(p, 0, 1);
        p.standInAttack(z);
        assertTrue(z.m_21023_(ModEffects.BLEEDING.get()));
        float after = z.m_21223_();
        // Sixty ticks give the bleeding time to drain health below what was left right after the
        // hit.
        host.tick(60);
        assertTrue(z.m_21223_() < after, "the wound drains");
        // The remove call returning false shows the effect cannot be cured.
        assertFalse(z.m_21195_(ModEffects.BLEEDING.get()), "the wound cannot be cured");
    }

    @Test
    void cleaveCommandSettlesOnTheNearestTarget() {
        Host host = start("SkCleave");
        ServerPlayer p = host.player();
        Zombie z = zombie(p, 0, 3);
        host.command("/telrora cleave");
        // The command answers with exactly one message.
        assertEquals(1, host.takeMessages().size());
        // For 24 ticks the zombie stays at full health of 20; the cut lands on the 25th tick for 8
        // damage, less armour, leaving about 12.
        host.tick(24);
        assertEquals(20f, z.m_21223_());
        host.tick(1);
        assertEquals(12f, z.m_21223_(), 0.2f, "8 minus armour");
    }

    @Test
    void voidDomainStunsWhatIsInside() {
        Host host = start("SkVoid");
        ServerPlayer p = host.player();
        // The zombies at 6 and 12 blocks test the domain's reach from both sides; the caster must
        // not be stunned either.
        Zombie near = zombie(p, 0, 6);
        Zombie far = zombie(p, 0, 12);
        host.command("/telrora domain");
        assertTrue(said(host.takeMessages(), "Void domain opened."));
        host.tick(1);
        assertTrue(near.m_21023_(ModEffects.STUN.get()));
        assertFalse(far.m_21023_(ModEffects.STUN.get()));
        assertFalse(p.m_21023_(ModEffects.STUN.get()));
    }

    @Test
    void shrineCommandCutsEverythingInRange() {
        Host host = start("SkShrine");
        ServerPlayer p = host.player();
        // The zombie at 10 blocks is in range and the one at 20 is not; after 25 ticks the first
        // is dead and the second still has 20.
        Zombie near = zombie(p, 10, 0);
        Zombie far = zombie(p, 0, 20);
        host.command("/telrora shrine");
        host.tick(25);
        assertTrue(near.m_21224_(), "25 true damage kills a zombie");
        assertEquals(20f, far.m_21223_());
    }

    @Test
    void waterJetHitsPushesAndQuenchesWhatIsInLine() {
        Host host = start("SkWater");
        ServerPlayer p = host.player();
        Zombie z = zombie(p, 0, 6);
        // The zombie is set alight first so that the jet can be seen putting the fire out.
        z.m_20254_(5);
        host.command("/telrora water");
        // The jet lands at once, with no tick in between: 11 damage less armour takes the zombie
        // from 20 to about 9.
        assertEquals(9f, z.m_21223_(), 0.2f, "11 minus armour");
        assertTrue(z.m_20184_().f_82481_ > 0);
        assertFalse(z.m_6060_(), "fire put out");
    }

    @Test
    void fireArrowChargesFliesAndBlowsUp() {
        Host host = start("SkFuga");
        ServerPlayer p = host.player();
        Zombie z = zombie(p, 0, 7.2);
        // Max health and health are raised to 100 so the direct hit and the blast cannot kill the
        // zombie before the burning is checked.
        z.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(100);
        z.m_21153_(100f);
        host.command("/telrora fuga");
        // After 10 ticks the arrow is still charging and no damage has been dealt; by 20 ticks it
        // has hit, cutting health below 80.
        host.tick(10);
        assertEquals(100f, z.m_21223_(), "still charging");
        host.tick(10);
        assertTrue(z.m_21223_() < 80f, "direct hit and blast");
        assertTrue(z.m_6060_());
    }

    @Test
    void fireAndLightningAdaptedHitsBurnAndCallABolt() {
        Host host = start("SkStrikes");
        ServerPlayer p = host.player();
        // Fire defense at 200 sets the struck zombie burning, and lightning at 100 calls a bolt.
        host.command("/telrora set defense fire 200");
        host.command("/telrora set defense lightning 100");
        Zombie z = zombie(p, 0, 1);
        z.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(100);
        z.m_21153_(100f);
        p.standInAttack(z);
        assertTrue(z.m_6060_());
        assertTrue(z.m_21223_() < 99f, "melee plus burn and thunder");
        // Exactly one bolt entity is expected from the single melee hit.
        assertEquals(1, all(p, LightningBolt.class).size());
        // One tick lets the bolt act, after which the caller must not be burning.
        host.tick(1);
        assertFalse(p.m_6060_(), "the bolt spares the player who called it");
    }

    @Test
    void bladeCastsTheSelectedMeleeAbilityAndSneakUseCyclesIt() {
        Host host = start("SkMelee");
        ServerPlayer p = host.player();
        holdBlade(host);
        Zombie z = zombie(p, 0, 2);
        // Health of 500 keeps the zombie alive through all three abilities, so each one's damage
        // can be measured.
        z.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(500);
        z.m_21153_(500f);
        // With nothing selected yet, the blade's use casts the light punch: immediate damage and a
        // launch along +z faster than 1.0.
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertTrue(z.m_21223_() < 500f, "light punch lands at once");
        assertTrue(z.m_20184_().f_82481_ > 1.0, "and launches");
        p.m_20260_(true);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertTrue(said(host.takeMessages(), "Selected: Charged Punch"));
        p.m_20260_(false);
        // The zombie is put back 2 blocks ahead with zero motion, so the charged punch meets the
        // same setup as the first cast.
        z.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2);
        z.m_20256_(Vec3.f_82478_);
        float h = z.m_21223_();
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // Charged Punch deals nothing on the cast itself; its hits are queued and land within the
        // next 8 ticks.
        assertEquals(h, z.m_21223_(), "the charged punch queues its hits");
        host.tick(8);
        assertTrue(z.m_21223_() < h, "four queued cuts land");
        // A second sneak-use moves the selection on to Combo.
        p.m_20260_(true);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        p.m_20260_(false);
        // Eighty ticks pass before the combo is cast, and the zombie is reset again before the
        // cast.
        host.tick(80);
        z.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2);
        z.m_20256_(Vec3.f_82478_);
        h = z.m_21223_();
        p.standInUseItem(InteractionHand.MAIN_HAND);
        host.tick(18);
        assertTrue(z.m_21223_() < h, "the combo burst lands");
    }

    @Test
    void aHeldComboSwingsEveryThreeTicksWithoutMeleeGrowth() {
        Host host = start("SkRush");
        ServerPlayer p = host.player();
        // Health of 500 keeps the zombie alive for all the swings, so every damaging tick can be
        // recorded.
        holdBladeOnCombo(host);
        assertTrue(said(host.takeMessages(), "Selected: Combo"));
        Zombie z = zombie(p, 0, 2);
        z.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(500);
        z.m_21153_(500f);
        TelroraKeys.CAST.standInPress();
        List<Integer> swings = new ArrayList<>();
        // Each of the 12 ticks records its index if the zombie lost health during it. Swings at 1,
        // 4, 7 and 10 mean the first lands on the second tick and each later one three ticks after
        // the one before.
        for (int t = 0; t < 12; t++) {
            float h = z.m_21223_();
            host.tick(1);
            if (z.m_21223_() < h) swings.add(t);
        }
        // The key is released only after the 12 ticks, so holding it must not speed the swings up.
        TelroraKeys.CAST.standInRelease();
        assertEquals(List.of(1, 4, 7, 10), swings, "COMBO_GAP 3 apart");
    }

    @Test
    void aComboHeldAtLogoutLetsItsTargetGo() {
        Host host = start("SkRushOut");
        ServerPlayer p = host.player();
        holdBladeOnCombo(host);
        Zombie z = zombie(p, 0, 2);
        TelroraKeys.CAST.standInPress();
        // Three ticks are enough for the held combo to strike at least once before the relog.
        host.tick(3);
        assertTrue(z.m_21223_() < z.m_21233_(), "the held combo struck");
        host.relog();
        TelroraKeys.CAST.standInRelease();
        // Motion along +x is given after the relog and release; it must still be there two ticks
        // later, which shows the combo no longer pins the zombie.
        z.m_20256_(new Vec3(0.5, 0, 0));
        host.tick(2);
        assertTrue(z.m_20184_().f_82479_ > 0, "no longer held");
    }

    @Test
    void aLaunchIsWatchedOncePerTickWhereverOtherPlayersAre() {
        Host host = start("SkLaunchWatch");
        ServerPlayer p = host.player();
        // A second player with a wheel is logged in, so the launch must be watched once per tick
        // both with that player beside the first and with them in another world.
        ServerPlayer other = host.server().standInLogin("SkLaunchOther");
        Play.takeWheel(other);
        holdBlade(host);
        p.m_146926_(90f);
        BlockPos wall = new BlockPos(0, 64, 2);
        // The first pass runs with both players in one world; the second moves the other player to
        // a different level first.
        for (boolean sameWorld : new boolean[] {true, false}) {
            if (!sameWorld) other.m_5489_(host.server().m_129880_(net.minecraft.world.level.Level.f_46429_));
            // The stone wall at (0, 64, 2) is placed again on each pass, because the first pass
            // breaks it.
            p.m_284548_().m_46597_(wall, Blocks.f_50069_.m_49966_());
            Zombie z = zombie(p, 0, 0);
            p.standInUseItem(InteractionHand.MAIN_HAND);
            assertTrue(z.m_20184_().f_82480_ > 0, "launched straight up");
            // Forty ticks after the launch, the zombie is given +z motion of 1.0 toward the wall.
            // If the launch were still being watched, the zombie would break the wall within 2
            // ticks.
            host.tick(40);
            z.m_20256_(new Vec3(0, 0, 1.0));
            host.tick(2);
            assertTrue(p.m_284548_().m_8055_(wall).m_60795_(), "still watched, it pierces the wall it meets");
            // The zombie is removed at the end of each pass, so the second pass starts with only
            // its own zombie.
            z.m_146870_();
        }
    }

    @Test
    void releasingTheCastKeyInTheZoneStrikesABlackFlash() {
        Host host = start("SkFlash");
        ServerPlayer p = host.player();
        host.command("/telrora set daily mining 100");
        host.tick(20);
        Zombie z = zombie(p, 0, 2);
        // Progress is read before the key is held, so the 0.5 gain from the black flash can be
        // measured.
        float before = Play.progress(p, Track.DAILY, "daily:mining");
        // Holding the cast key for 13 ticks and then releasing it lands in the zone that strikes a
        // black flash.
        Play.holdKey(host, TelroraKeys.CAST, 13);
        assertEquals(before + 0.5f, Play.progress(p, Track.DAILY, "daily:mining"), 0.05f);
        assertTrue(z.m_21223_() < z.m_21233_(), "the charged light punch lands");
    }

    @Test
    void antiGravityPressesMobsIntoTheGround() {
        Host host = start("SkAntiGrav");
        ServerPlayer p = host.player();
        host.command("/telrora set defense fall 100");
        holdBlade(host);
        Zombie z = zombie(p, 5, 5);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // With fall defense at 100, the blade's use sets the zombie 5 blocks off on x and z to a
        // vertical velocity of exactly -1.2 and sinks the block under it.
        assertEquals(-1.2, z.m_20184_().f_82480_, 1e-9);
        assertTrue(p.m_284548_().m_8055_(new BlockPos(5, 63, 5)).m_60795_(), "the ground under it sinks");
    }

    @Test
    void teleportJumpsSixteenBlocksAlongTheLook() {
        Host host = start("SkTeleport");
        ServerPlayer p = host.player();
        host.command("/telrora set attack enderman 100");
        holdBlade(host);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // Within 0.6 tolerance, the player must end at z 16.5 after the jump.
        assertEquals(16.5, p.m_20189_(), 0.6);
    }

    @Test
    void warpLandsBehindAnAdaptedTarget() {
        Host host = start("SkWarp");
        ServerPlayer p = host.player();
        // Warp must be learned before the zombie attack adaptation is set and the blade is used.
        AnalyzeData.learnWarp(p);
        host.command("/telrora set attack zombie 100");
        holdBlade(host);
        Zombie z = zombie(p, 0, 8);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // With the zombie 8 blocks out on +z, the player must end exactly 1.6 short of the
        // zombie's z.
        assertEquals(z.m_20189_() - 1.6, p.m_20189_(), 1e-6);
    }

    @Test
    void spaceCutFiresAWorldSlash() {
        Host host = start("SkSpaceCut");
        ServerPlayer p = host.player();
        // Zombie attack adaptation at 1000 makes the blade's use fire exactly one world slash.
        host.command("/telrora set attack zombie 1000");
        holdBlade(host);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertEquals(1, all(p, WorldSlashProjectile.class).size());
    }

    @Test
    void swingAtAirFiresTheSlashOnceUnlocked() {
        Host host = start("SkSwing");
        ServerPlayer p = host.player();
        // A swing at air before skeleton adaptation must fire nothing. After adaptation, the count
        // of exactly 1 also shows the earlier swing left no slash behind.
        host.client().f_91074_.standInSwingAtAir();
        host.tick(1);
        assertTrue(all(p, SlashProjectile.class).isEmpty());
        host.command("/telrora set attack skeleton 100");
        host.client().f_91074_.standInSwingAtAir();
        host.tick(1);
        assertEquals(1, all(p, SlashProjectile.class).size());
    }
}
