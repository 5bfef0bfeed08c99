/*
 * Drives the domain skill from start to finish: each test puts a player on a stone square through
 * Play.startOnStoneSquare, with or without the wheel, holds the domain key for a number of ticks
 * with Play.holdKey, and then reads blocks, entities, chat lines and the client-side DomainCharge
 * flag. A 41-tick hold charges and casts, and a later 1-tick hold recasts, which closes the
 * domain. A domain cast without unlock only paints ink, while an unlocked one builds a wall shell
 * at the chosen radius, a floor and a carved interior. The tests require that all of it is put
 * back on close, on server stop and when two domains overlap. The helpers is, around and zombie
 * all work on the player's own level.
 */
package com.telrora;

import static org.junit.jupiter.api.Assertions.*;

import com.telrora.client.DomainCharge;
import com.telrora.client.TelroraKeys;
import com.telrora.entity.DomainSpineEntity;
import com.telrora.entity.ShadowSoldier;
import com.telrora.handler.WheelHandler;
import com.telrora.network.TelroraNetwork;
import com.telrora.registry.ModBlocks;
import com.telrora.skill.ShadowDomain;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Host;

class DomainTest {

    private static boolean is(Host host, int x, int y, int z, Block block) {
        // True only when the block at the given cell is exactly the given block.
        return host.player().m_9236_().m_8055_(new BlockPos(x, y, z)).m_60713_(block);
    }

    private static <T extends net.minecraft.world.entity.Entity> List<T> around(Host host, Class<T> type) {
        // A fixed box around the origin, not around the player, large enough for every domain
        // radius these tests use.
        return host.player().m_9236_().m_45976_(type, new AABB(-40, 20, -40, 40, 110, 40));
    }

    private static Zombie zombie(Host host, double x, double z, float health) {
        Zombie zombie = new Zombie(EntityType.f_20501_, host.player().m_9236_());
        // The attribute and the health get the same value, so a zombie asked for 400 really starts
        // at 400, as the strong-enemy check needs.
        zombie.m_21051_(Attributes.f_22276_).m_22100_(health);
        zombie.m_21153_(health);
        zombie.m_6034_(x, 64, z);
        host.player().m_9236_().m_7967_(zombie);
        return zombie;
    }

    @Test
    void chargedDomainKeyOpensIncompleteDomainAndRecastClosesIntoBurnout() {
        // Size 14 and true give a stone square and a player who already holds the wheel.
        Host host = Play.startOnStoneSquare("DomainCaster", 14, true);
        ServerPlayer p = host.player();
        // Forty-one ticks are enough to finish the charge, and with no unlock the cast opens the
        // incomplete domain.
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        assertEquals(List.of("Domain expansion!"), host.takeMessages());
        assertTrue(DomainCharge.opened(), "client told the domain is open");
        // One open domain owns exactly one spine entity.
        assertEquals(1, around(host, DomainSpineEntity.class).size());
        host.tick(20);
        assertTrue(is(host, 3, 64, 3, ModBlocks.SHADOW_INK.get()), "ground painted with ink");
        // Twenty is the default radius, so an incomplete domain would have a wall here if it built
        // any.
        assertFalse(is(host, 20, 64, 0, ModBlocks.DOMAIN_WALL.get()), "an incomplete domain has no walls");

        // A one-tick press is a recast, and closing an incomplete domain ends in burnout.
        Play.holdKey(host, TelroraKeys.DOMAIN, 1);
        List<String> msgs = host.takeMessages();
        assertTrue(msgs.containsAll(List.of("The domain closes.", "Technique burnout: your powers are gone for a while.")), msgs.toString());
        assertFalse(DomainCharge.opened());
        assertTrue(around(host, DomainSpineEntity.class).isEmpty());
        assertFalse(WheelHandler.hasWheel(p), "burnout takes the wheel");
        // The ink is cleared over the next ticks, not in the same tick as the close.
        host.tick(2);
        assertFalse(is(host, 3, 64, 3, ModBlocks.SHADOW_INK.get()), "ink cleared after closing");
    }

    @Test
    void unlockedDomainIsClosedWithWallsFloorSoldiersAndSureHits() {
        Host host = Play.startOnStoneSquare("DomainCloser", 14, true);
        ServerPlayer p = host.player();
        ServerLevel level = p.m_284548_();
        // A stone block above the ground inside the radius is used to show that the interior gets
        // carved and later restored.
        level.m_46597_(new BlockPos(2, 66, 0), Blocks.f_50069_.m_49966_());
        host.command("/telrora domain unlock");
        host.command("/telrora domain radius 10");
        host.takeMessages();
        // A 20-health zombie 4.5 blocks away counts as weak and must be executed once the domain
        // forms.
        Zombie weak = zombie(host, 4.5, 0.5, 20);

        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        assertTrue(host.takeMessages().contains("Domain expansion: closed domain!"));
        // Sixty ticks give the closed domain time to form completely.
        host.tick(60);
        // Worked example: with radius 10 the shell runs through x = 10 on the ground row and not
        // through x = 11.
        assertTrue(is(host, 10, 64, 0, ModBlocks.DOMAIN_WALL.get()), "shell at the chosen radius");
        assertFalse(is(host, 11, 64, 0, ModBlocks.DOMAIN_WALL.get()));
        // The floor is laid at y 60, under the stone ground at y 63.
        assertTrue(is(host, 0, 60, 0, ModBlocks.DOMAIN_WALL.get()), "floor");
        assertTrue(is(host, 2, 66, 0, Blocks.f_50016_), "interior carved");
        assertFalse(weak.m_6084_(), "weak enemies are executed");
        assertFalse(around(host, ShadowSoldier.class).isEmpty(), "soldiers summoned");
        // Breaking the ground under the caster must be refused while the domain stands.
        assertFalse(p.standInBreakBlock(new BlockPos(0, 63, 0)), "no block breaking inside");

        // Spawned after forming, on the far side at -4.5 and with 400 health, so only the sure hit
        // from a swing at air can reach it.
        Zombie strong = zombie(host, -4.5, 0.5, 400);
        host.client().f_91074_.standInSwingAtAir();
        assertTrue(strong.m_21223_() < 400, "a swing hits the enemy wherever it is");

        // Closing must put back the carved block, the ground and the shell cells, and dismiss the
        // summoned soldiers.
        Play.holdKey(host, TelroraKeys.DOMAIN, 1);
        host.tick(2);
        assertTrue(is(host, 2, 66, 0, Blocks.f_50069_), "carved block restored");
        assertTrue(is(host, 0, 63, 0, Blocks.f_50069_) && !is(host, 10, 64, 0, ModBlocks.DOMAIN_WALL.get()));
        assertTrue(around(host, ShadowSoldier.class).isEmpty(), "soldiers leave with the domain");
    }

    @Test
    void closedDomainLeavesContainersInPlace() {
        Host host = Play.startOnStoneSquare("DomainChests", 14, true);
        ServerLevel level = host.player().m_284548_();
        // Worked example: one chest is in the interior, one sits in the ground row that the floor
        // covers, and the one at (8, 64, 0) lies on the radius-8 shell.
        List<BlockPos> chests = List.of(new BlockPos(2, 64, 0), new BlockPos(3, 63, 0), new BlockPos(8, 64, 0));
        chests.forEach(c -> level.m_46597_(c, Blocks.f_50087_.m_49966_()));
        host.command("/telrora domain unlock");
        host.command("/telrora domain radius 8");
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        host.tick(60);
        assertTrue(is(host, 0, 60, 0, ModBlocks.DOMAIN_WALL.get()) && is(host, -8, 64, 0, ModBlocks.DOMAIN_WALL.get()), "formed");
        chests.forEach(c -> assertTrue(level.m_8055_(c).m_60713_(Blocks.f_50087_), "interior, floor and shell keep their chest: " + c));
    }

    @Test
    void stoppingTheServerRestoresTheGroundAndDropsTheSpoils() {
        Host host = Play.startOnStoneSquare("DomainStopper", 14, true);
        ServerLevel level = host.player().m_284548_();
        level.m_46597_(new BlockPos(2, 66, 0), Blocks.f_50069_.m_49966_());
        host.command("/telrora domain unlock");
        host.command("/telrora domain radius 10");
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        // A second player logs in carrying three items to give the domain something to keep.
        ServerPlayer victim = host.server().standInLogin("DomainVictim");
        victim.m_150109_().m_36054_(new ItemStack(Items.f_42517_, 3));
        host.tick(60);
        // The victim dies inside the formed domain; after the stop those three items must be lying
        // in the world.
        victim.m_6469_(level.m_269111_().m_269264_(), 1000);
        assertTrue(is(host, 0, 60, 0, ModBlocks.DOMAIN_WALL.get()) && is(host, 2, 66, 0, Blocks.f_50016_), "formed");

        // Stopping the server while the domain stands must undo it: the carved cell returns to
        // stone and the floor cell to air.
        host.stop();
        assertTrue(is(host, 2, 66, 0, Blocks.f_50069_) && is(host, 0, 60, 0, Blocks.f_50016_), "carved and floored cells restored");
        assertTrue(is(host, 0, 63, 0, Blocks.f_50069_) && !is(host, 10, 64, 0, ModBlocks.DOMAIN_WALL.get()));
        assertEquals(3, around(host, ItemEntity.class).stream().mapToInt(i -> i.m_32055_().m_41613_()).sum(), "spoils dropped");
    }

    @Test
    void overlappingClosedDomainsPutTheGroundBack() {
        Host host = Play.startOnStoneSquare("DomainNeighbour", 14, true);
        host.player().m_284548_().m_46597_(new BlockPos(7, 65, 0), Blocks.f_50069_.m_49966_());
        ServerPlayer rival = host.server().standInLogin("DomainRival");
        // The rival stands 6.5 blocks from the host, so two radius-8 domains around them overlap.
        rival.m_6021_(6.5, 64, 0.5);
        Play.takeWheel(rival);
        // Both players receive the same unlock and radius commands, the rival through the server
        // and the host through its own client.
        for (String line : List.of("/telrora domain unlock", "/telrora domain radius 8")) {
            host.server().standInCommand(rival, line);
            host.command(line);
        }
        // The stand-in has one client, so the rival's charge and cast packets are handled directly.
        ShadowDomain.onCharge(rival, true);
        host.tick(40);
        // The rival's domain goes up first and gets thirty ticks to form before the host casts.
        assertTrue(ShadowDomain.cast(rival));
        host.tick(30);
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        assertTrue(host.takeMessages().contains("Domain expansion: closed domain!"));
        host.tick(30);
        // The rival closes while the host's domain still stands, and the host closes afterwards.
        ShadowDomain.cast(rival);
        host.tick(5);
        Play.holdKey(host, TelroraKeys.DOMAIN, 1);
        host.tick(5);
        assertTrue(is(host, 3, 63, 0, Blocks.f_50069_), "the rival's floor under the later domain");
        // Worked example: x = -2 is about 8.5 blocks from the rival's centre at 6.5, so the
        // rival's shell passed near there, inside the host's radius.
        assertTrue(is(host, -2, 64, 0, Blocks.f_50016_), "the rival's wall inside the later domain");
        // This cell, carved by the rival near its own centre, must be stone again once both have
        // closed, whichever domain recorded it.
        assertTrue(is(host, 7, 65, 0, Blocks.f_50069_), "the rival's carved cell in the later domain's wall");
    }

    @Test
    void castRefusals() {
        // false gives a player without the wheel, so the cast is refused.
        Host host = Play.startOnStoneSquare("DomainNoWheel", 14, false);
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        assertEquals(List.of("You need the wheel to open a domain."), host.takeMessages());

        host = Play.startOnStoneSquare("DomainRefused", 14, true);
        ServerPlayer p = host.player();
        // A request sent with no charge is refused, and the 30-tick hold is too short to send one,
        // so only one reply comes.
        TelroraNetwork.sendDomainRequest();
        Play.holdKey(host, TelroraKeys.DOMAIN, 30);
        assertEquals(List.of("Keep charging to open the domain."), host.takeMessages(), "uncharged request; short hold sends none");

        TelroraKeys.DOMAIN.standInPress();
        host.tick(20);
        // One point of damage in the middle of the hold must cancel the charge, even though the
        // whole hold of 45 ticks is longer than 41.
        p.m_6469_(p.m_9236_().m_269111_().m_269264_(), 1);
        host.tick(25);
        TelroraKeys.DOMAIN.standInRelease();
        host.tick(1);
        assertTrue(host.takeMessages().contains("Domain charge interrupted."), "hurt breaks the charge");
        assertFalse(DomainCharge.opened());

        // Both values lie outside 8 to 32, so the info line must still report the default of 20.
        host.command("/telrora domain radius 99");
        host.command("/telrora domain radius 7");
        host.command("/telrora domain info");
        List<String> info = host.takeMessages();
        assertTrue(info.get(info.size() - 1).contains("封闭半径 20 格"), "radius outside 8..32 refused: " + info);
    }

    @Test
    void burnoutBlocksWheelAndDomainUntilItEnds() {
        Host host = Play.startOnStoneSquare("DomainBurnout", 14, true);
        ServerPlayer p = host.player();
        // Opening and then closing an incomplete domain puts the player into burnout.
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        Play.holdKey(host, TelroraKeys.DOMAIN, 1);
        host.takeMessages();

        ItemStack wheel = Play.takeWheel(p);
        assertEquals(List.of("Burnout: the wheel cannot be taken now."), host.takeMessages());
        // The refused take leaves the stack untouched, still holding one wheel.
        assertEquals(1, wheel.m_41613_(), "the wheel item is kept");
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        assertEquals(List.of("You cannot open a domain during burnout."), host.takeMessages());

        // Three hundred ticks outlast the burnout; the wheel comes back on its own, with no new
        // take.
        host.tick(300);
        assertTrue(host.takeMessages().contains("Your powers return."));
        assertTrue(WheelHandler.hasWheel(p));
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        assertTrue(host.takeMessages().contains("Domain expansion!"));
    }

    @Test
    void leavingTheDomainClosesItAndLoggingOutOwesBurnout() {
        Host host = Play.startOnStoneSquare("DomainLeaver", 14, true);
        ServerPlayer p = host.player();
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        host.takeMessages();
        // A jump to x 60 leaves any radius, and leaving the domain closes it as a recast would.
        p.m_6021_(60.5, 64, 0.5);
        host.tick(2);
        assertTrue(host.takeMessages().containsAll(List.of("The domain closes.", "Technique burnout: your powers are gone for a while.")));

        host = Play.startOnStoneSquare("DomainLeaver2", 14, true);
        Play.holdKey(host, TelroraKeys.DOMAIN, 41);
        // Logging out with the domain open still ends in burnout, applied when the player comes
        // back.
        host.relog();
        host.tick(2);
        assertTrue(host.takeMessages().contains("Technique burnout: your powers are gone for a while."), "burnout met on return");
        assertFalse(WheelHandler.hasWheel(host.player()));
    }
}
