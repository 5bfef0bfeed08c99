/*
 * Checks the limits the skills work under: the wheel requirement, cooldowns and their messages,
 * refusals with their reasons, and the thresholds for land impact, guard, execute, black flash and
 * the arrow counter. start, holdBlade, zombie and all come from SkillTest through the static
 * import. use presses use with the main hand and returns every message gathered since the last
 * take, so tests drop older messages first. Each test starts its own Host and sets adaptation
 * through /telrora set commands before acting.
 */
package com.telrora;

import static com.telrora.SkillTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.telrora.adapt.Track;
import com.telrora.client.TelroraKeys;
import com.telrora.registry.ModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J19 rules: cooldowns, refusals and thresholds the skills rest on. */
class SkillRulesTest {

    static List<String> use(Host host) {
        host.player().standInUseItem(InteractionHand.MAIN_HAND);
        return host.takeMessages();
    }

    @Test
    void abilityCastsNeedTheWheelAndWaitOutTheirCooldown() {
        Host host = Host.start("SrNoWheel");
        // A plain Host.start with the blade in hand and no wheel: use must only refuse.
        host.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TELRORA_BLADE.get()));
        assertEquals(List.of("You need the wheel to use abilities."), use(host));

        host = start("SrCooldown");
        ServerPlayer p = host.player();
        host.command("/telrora set attack enderman 100");
        host.command("/telrora set defense fall 100");
        holdBlade(host);
        host.takeMessages();
        // The first use teleports; a second within the cooldown must refuse with the 2 s message
        // and leave z unchanged. At 20 ticks a second, 40 ticks clears it and the next use moves z
        // by more than 8.
        use(host);
        double z = p.m_20189_();
        assertTrue(use(host).contains("Teleport is cooling down (2 s)"), "movement skills never auto-switch");
        assertEquals(z, p.m_20189_());
        host.tick(40);
        use(host);
        assertTrue(p.m_20189_() > z + 8, "ready again after 40 ticks");

        // A use while sneaking fires Anti-Gravity; with a zombie 2 blocks away, further uses
        // during its cooldown must fall back to Light Punch, which has to hurt the zombie.
        p.m_20260_(true);
        use(host);
        p.m_20260_(false);
        Zombie zombie = zombie(p, 0, 2);
        use(host);
        assertTrue(use(host).contains("Anti-Gravity is cooling down, switched to Light Punch"));
        assertTrue(zombie.m_21223_() < zombie.m_21233_(), "the light punch went instead");
    }

    @Test
    void teleportAndWarpRefuseWithTheirReasons() {
        Host host = start("SrRefuse");
        ServerPlayer p = host.player();
        host.command("/telrora set attack enderman 100");
        holdBlade(host);
        // Stone at z -1 and 1, at y 64 and 65, boxes the player in, so teleport refuses and z
        // stays at 0.5.
        for (int y = 64; y <= 65; y++)
            for (int z : new int[] {-1, 1}) p.m_284548_().m_46597_(new BlockPos(0, y, z), Blocks.f_50069_.m_49966_());
        host.takeMessages();
        assertTrue(use(host).contains("No room to move there."));
        assertEquals(0.5, p.m_20189_());

        host = start("SrWarp");
        p = host.player();
        // Warp is learned directly; first there is no target, then after 100 ticks a zombie 6
        // blocks away is refused by its untranslated key, and z never moves.
        com.telrora.adapt.AnalyzeData.learnWarp(p);
        holdBlade(host);
        host.takeMessages();
        assertTrue(use(host).contains("No target in sight."));
        host.tick(100);
        zombie(p, 0, 6);
        assertTrue(use(host).contains("You have not adapted to entity.minecraft.zombie yet."));
        assertEquals(0.5, p.m_20189_());
    }

    @Test
    void landImpactNeedsFullAdaptationFiveBlocksAndTenTicks() {
        Host host = start("SrLand");
        ServerPlayer p = host.player();
        Zombie z = zombie(p, 2, 0);
        // At fall 99 even a 10-block fall does nothing; at 100 a 4-block fall still leaves the
        // zombie at full health and 5 blocks is enough.
        host.command("/telrora set defense fall 99");
        p.m_142535_(10f, 1f, p.m_284548_().m_269111_().m_268989_());
        host.command("/telrora set defense fall 100");
        p.m_142535_(4f, 1f, p.m_284548_().m_269111_().m_268989_());
        assertEquals(z.m_21233_(), z.m_21223_());
        p.m_142535_(5f, 1f, p.m_284548_().m_269111_().m_268989_());
        float once = z.m_21223_();
        assertTrue(once < z.m_21233_());
        // With f_19802_ reset to 0, the unchanged health after the second fall is left to the
        // impact's own cooldown; after 10 ticks the zombie is put back at 2.5, 64, 0.5 and
        // stilled, and another fall must hurt it.
        z.f_19802_ = 0;
        p.m_142535_(10f, 1f, p.m_284548_().m_269111_().m_268989_());
        assertEquals(once, z.m_21223_(), "cooldown");
        host.tick(10);
        z.m_6034_(2.5, 64, 0.5);
        z.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        p.m_142535_(10f, 1f, p.m_284548_().m_269111_().m_268989_());
        assertTrue(z.m_21223_() < once);
    }

    @Test
    void guardNeedsTheSneakAndCountersOnlyLivingAttackers() {
        Host host = start("SrGuard");
        ServerPlayer p = host.player();
        holdBlade(host);
        Zombie z = zombie(p, 1, 0);
        float before = p.m_21223_();
        // Without sneaking, a zombie hit costs the full 4 less armour, within 0.3, and the zombie
        // takes no counter.
        p.m_6469_(p.m_284548_().m_269111_().m_269333_(z), 4f);
        assertEquals(4f, before - p.m_21223_(), 0.3f, "full damage less armour");
        assertEquals(z.m_21233_(), z.m_21223_());
        p.m_20260_(true);
        p.f_19802_ = 0;
        before = p.m_21223_();
        // Sneaking halves damage with no attacker in the source: 4 becomes about 2.
        p.m_6469_(p.m_284548_().m_269111_().m_269264_(), 4f);
        assertEquals(2f, before - p.m_21223_(), 0.2f, "halved with no attacker to answer");
    }

    @Test
    void executeSparesHealthyUndeadAndWaitsFiveSeconds() {
        Host host = start("SrExecute");
        ServerPlayer p = host.player();
        holdBlade(host);
        Zombie healthy = zombie(p, 0, 1);
        // A full-health zombie survives the attack; two at 12 health follow, and the first dies
        // while the second, hit one tick later, survives on the cooldown.
        p.standInAttack(healthy);
        assertFalse(healthy.m_21224_());
        Zombie first = zombie(p, 0, 1), second = zombie(p, 0, 1);
        first.m_21153_(12f);
        second.m_21153_(12f);
        healthy.m_146870_();
        p.standInAttack(first);
        assertTrue(first.m_21224_());
        first.m_146870_();
        host.tick(1);
        p.standInAttack(second);
        assertFalse(second.m_21224_(), "cooldown");
    }

    @Test
    void blackFlashRearmsOnlyAfterTenSeconds() {
        Host host = start("SrFlash");
        ServerPlayer p = host.player();
        // Daily mining is set to 100 and 20 ticks run before two 13-tick CAST holds; the first
        // gains about 0.5 progress, the second, well inside the 200-tick window, under 0.1.
        host.command("/telrora set daily mining 100");
        host.tick(20);
        for (int round = 0; round < 2; round++) {
            float before = Play.progress(p, Track.DAILY, "daily:mining");
            Play.holdKey(host, TelroraKeys.CAST, 13);
            float gain = Play.progress(p, Track.DAILY, "daily:mining") - before;
            if (round == 0) assertEquals(0.5f, gain, 0.05f);
            else assertTrue(gain < 0.1f, "no second flash within 200 ticks");
            host.tick(20);
        }
    }

    @Test
    void counterAtTierOneKnocksTheArrowAsideAndNeverTwice() {
        Host host = start("SrCounter");
        ServerPlayer p = host.player();
        host.command("/telrora set defense arrow 100");
        Zombie z = zombie(p, 0, 8);
        // An arrow shot by a zombie 8 blocks away is placed one block +x and one up from the
        // player; the hit must spawn a second arrow moving +x and upward, and a hit from that
        // arrow must not remove it.
        Arrow arrow = new Arrow(p.m_284548_(), z);
        arrow.m_6034_(p.m_20185_() + 1, p.m_20186_() + 1, p.m_20189_());
        p.m_284548_().m_7967_(arrow);
        p.m_6469_(p.m_284548_().m_269111_().arrow(arrow, z), 5f);
        Arrow aside = SkillTest.all(p, Arrow.class).stream().filter(a -> a != arrow).findFirst().orElseThrow();
        assertTrue(aside.m_20184_().f_82479_ > 0 && aside.m_20184_().f_82480_ > 0, "outward and up, not at the shooter");
        p.f_19802_ = 0;
        p.m_6469_(p.m_284548_().m_269111_().arrow(aside, z), 5f);
        assertFalse(aside.m_213877_(), "a deflected arrow is not deflected again");
    }

    @Test
    void emptySkillsSayWhy() {
        Host host = start("SrEmpty");
        ServerPlayer p = host.player();
        // Cleave with nothing near must print exactly one refusal line; use with the blade and
        // nothing near says there is nothing to lift.
        host.command("/telrora cleave");
        assertEquals(List.of("附近 12 格内没有可以下刀的目标。"), host.takeMessages());
        host.command("/telrora set defense fall 100");
        holdBlade(host);
        host.takeMessages();
        assertTrue(use(host).contains("Nothing around to lift."));
    }
}
