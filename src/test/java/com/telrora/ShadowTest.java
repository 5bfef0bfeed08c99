/*
 * Plays the shadow dive through the player's own inputs: the sneak double-tap from
 * Play.doubleTapSneak, the jump key, the SHADOW_BOX key and panel requests, each test on its own
 * Host with a stone square at y 63. Results are read from ShadowDive.diving on the server and the
 * client player, the hitbox height, the chat messages, SHADOW_INK blocks at y 64, and the items
 * and zombies nearby. Several tests depend on order, since the same double-tap both enters and
 * leaves the dive and a second toggle request undoes the first.
 */
package com.telrora;

import static org.junit.jupiter.api.Assertions.*;

import com.telrora.client.TelroraKeys;
import com.telrora.network.PanelRequestPacket;
import com.telrora.network.TelroraNetwork;
import com.telrora.registry.ModBlocks;
import com.telrora.skill.ShadowDive;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

class ShadowTest {

    /**
     * True only when the block at pos is SHADOW_INK.
     */
    private static boolean ink(Host host, BlockPos pos) {
        return host.player().m_9236_().m_8055_(pos).m_60713_(ModBlocks.SHADOW_INK.get());
    }

    @Test
    void doubleTapSneakDivesAndLaysInk() {
        Host host = Play.startOnStoneSquare("ShadowDiver", 12, true);
        ServerPlayer p = host.player();
        // Presses two ticks apart count as a double-tap; the message list must hold exactly the
        // one dive line.
        Play.doubleTapSneak(host, 2);
        assertEquals(List.of("You sink into the shadows."), host.takeMessages());
        assertTrue(ShadowDive.diving(p));
        // Diving flattens the hitbox below 0.2 in height; rising must bring it back to 1.8.
        assertTrue(p.m_20206_() < 0.2F, "flat hitbox");
        assertTrue(ShadowDive.diving(Minecraft.m_91087_().f_91074_), "client mirrors the dive");
        // Ink must lie on the stone both at x 0 and one block over at x 1.
        assertTrue(ink(host, new BlockPos(1, 64, 0)) && ink(host, new BlockPos(0, 64, 0)));

        Play.doubleTapSneak(host, 2);
        assertEquals(List.of("You rise from the shadows."), host.takeMessages());
        assertFalse(ShadowDive.diving(p));
        assertEquals(1.8F, p.m_20206_(), 1e-4);
        assertFalse(ShadowDive.diving(Minecraft.m_91087_().f_91074_));
    }

    @Test
    void jumpHeldWhileDivingLaunchesOut() {
        Host host = Play.startOnStoneSquare("ShadowLauncher", 12, true);
        ServerPlayer p = host.player();
        Play.doubleTapSneak(host, 2);
        host.takeMessages();
        var jump = Minecraft.m_91087_().f_91066_.f_92089_;
        // A one-tick press is below the launch threshold and the dive continues; a 20-tick hold
        // throws the player out, more than 0.5 above the height recorded at release, within 4
        // ticks.
        jump.standInPress();
        host.tick(1);
        jump.standInRelease();
        host.tick(3);
        assertTrue(ShadowDive.diving(p), "a one-tick tap is below the launch threshold");

        jump.standInPress();
        host.tick(20);
        jump.standInRelease();
        double y = p.m_20186_();
        host.tick(4);
        assertFalse(ShadowDive.diving(p));
        assertTrue(host.takeMessages().contains("You burst out of the shadows."));
        assertTrue(p.m_20186_() > y + 0.5, "thrown upward: " + y + " -> " + p.m_20186_());
    }

    @Test
    void shadowBoxKeyOpensBoxWithAbsorbedItemsAndClosesOnRise() {
        Host host = Play.startOnStoneSquare("ShadowBoxer", 12, true);
        ServerPlayer p = host.player();
        // Outside a dive the key only answers with a refusal and opens no ChestMenu.
        TelroraKeys.SHADOW_BOX.standInClick();
        host.tick(2);
        assertEquals(List.of("The shadow box opens only while diving."), host.takeMessages());
        assertFalse(p.f_36096_ instanceof ChestMenu);

        // A stack of 5 lies one block over from the player; the dive must remove it and the box
        // must show those 5 in slot 0.
        ItemEntity drop = new ItemEntity(p.m_9236_(), 1.5, 64, 0.5, new ItemStack(Items.f_42517_, 5));
        p.m_9236_().m_7967_(drop);
        Play.doubleTapSneak(host, 2);
        host.tick(2);
        assertTrue(drop.m_213877_(), "item absorbed into the shadow");

        TelroraKeys.SHADOW_BOX.standInClick();
        host.tick(2);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, p.f_36096_);
        assertEquals(5, menu.m_39261_().m_8020_(0).m_41613_());

        Play.doubleTapSneak(host, 2);
        // Rising ends the dive and must close the open box.
        assertFalse(p.f_36096_ instanceof ChestMenu, "box closes when the dive ends");
    }

    @Test
    void inkSlowsMobsAndBanishSwallowsThemUnderADiver() {
        Host host = Play.startOnStoneSquare("ShadowBanisher", 12, true);
        ServerPlayer p = host.player();
        Zombie zombie = Play.zombieAt(host.player(), 1.5, 64, 0.5);
        // Base speed is read before the dive; after 8 ticks on ink it must be exactly half.
        double speed = zombie.m_21133_(Attributes.f_22279_);
        Play.doubleTapSneak(host, 2);
        host.tick(8);
        assertEquals(speed / 2, zombie.m_21133_(Attributes.f_22279_), 1e-6, "slowed on ink");
        assertEquals(64.0, zombie.m_20186_(), 1e-6, "banish is off by default");

        // Turning banish on pulls the zombie down to y 58, six below where it stood, within 16
        // ticks, then hurts it over 40 more; a 1000-damage kill must leave no item within 8
        // blocks.
        TelroraNetwork.sendPanelRequest(new PanelRequestPacket(PanelRequestPacket.ACTION_TOGGLE_SHADOW_BANISH));
        host.tick(16);
        assertEquals(58.0, zombie.m_20186_(), 1e-6, "sunk to the basin floor");
        float hp = zombie.m_21223_();
        host.tick(40);
        assertTrue(zombie.m_21223_() < hp, "choked while held");

        zombie.m_6469_(p.m_9236_().m_269111_().m_269264_(), 1000);
        host.tick(1);
        assertTrue(p.m_9236_().m_45976_(ItemEntity.class, zombie.m_20191_().m_82400_(8)).isEmpty(), "no drops");
    }

    @Test
    void doubleTapRefusalsAndTiming() {
        Host host = Play.startOnStoneSquare("ShadowNoWheel", 12, false);
        // Without the wheel the double-tap only answers with a refusal.
        Play.doubleTapSneak(host, 2);
        assertEquals(List.of("You need the wheel to dive."), host.takeMessages());

        host = Play.startOnStoneSquare("ShadowRules", 12, true);
        ServerPlayer p = host.player();
        // Presses 8 ticks apart are too far apart: there is neither a dive nor any message.
        Play.doubleTapSneak(host, 8);
        assertFalse(ShadowDive.diving(p), "presses 8 ticks apart are no double-tap");
        assertEquals(List.of(), host.takeMessages());

        // The first toggle turns shadow_dive off and draws the refusal; the same request sent
        // again turns it back on for the ground check below.
        TelroraNetwork.sendPanelRequest(new PanelRequestPacket(PanelRequestPacket.ACTION_TOGGLE_ABILITY, "shadow_dive", 0));
        host.tick(1);
        Play.doubleTapSneak(host, 2);
        assertEquals(List.of("This ability is turned off in the options."), host.takeMessages());
        TelroraNetwork.sendPanelRequest(new PanelRequestPacket(PanelRequestPacket.ACTION_TOGGLE_ABILITY, "shadow_dive", 0));
        host.tick(1);

        // Teleported to y 80 with the ground flag cleared, the player is refused for not standing
        // on the ground.
        p.m_6021_(0.5, 80, 0.5);
        p.m_6853_(false);
        Play.doubleTapSneak(host, 2);
        assertFalse(ShadowDive.diving(p));
        assertTrue(host.takeMessages().contains("You must stand on the ground to dive."));
    }

    @Test
    void diverSurfacesAfterTurningTheDiveOff() {
        Host host = Play.startOnStoneSquare("ShadowSwitcher", 12, true);
        Play.doubleTapSneak(host, 2);
        // Turning the ability off during a dive still lets the next double-tap rise, so the switch
        // blocks entering but not leaving.
        TelroraNetwork.sendPanelRequest(new PanelRequestPacket(PanelRequestPacket.ACTION_TOGGLE_ABILITY, "shadow_dive", 0));
        host.tick(1);
        host.takeMessages();
        Play.doubleTapSneak(host, 2);
        assertEquals(List.of("You rise from the shadows."), host.takeMessages());
        assertFalse(ShadowDive.diving(host.player()));
    }

    @Test
    void diverTakesNoDamageAndIsNotTargeted() {
        Host host = Play.startOnStoneSquare("ShadowGhost", 12, true);
        ServerPlayer p = host.player();
        Zombie zombie = Play.zombieAt(host.player(), 6.5, 64, 0.5);
        // The zombie targets the player before the dive; the dive must clear the target and keep
        // it cleared, and a 6-damage mob hit must leave health unchanged.
        zombie.m_6710_(p);
        Play.doubleTapSneak(host, 2);
        assertNull(zombie.m_5448_(), "mobs drop the diver");
        zombie.m_6710_(p);
        assertNull(zombie.m_5448_(), "and cannot take him again");
        float hp = p.m_21223_();
        p.m_6469_(p.m_9236_().m_269111_().m_269333_(zombie), 6);
        assertEquals(hp, p.m_21223_());

        // The press right after the entering pair must start a new pair instead of closing one
        // with the second press; the press one tick later completes it and surfaces, after which
        // the same hit does damage.
        p.m_20260_(true);
        host.tick(1);
        p.m_20260_(false);
        host.tick(1);
        assertTrue(ShadowDive.diving(p), "a third quick press does not pair with the second");
        p.m_20260_(true);
        host.tick(1);
        assertFalse(ShadowDive.diving(p));
        assertFalse(p.m_20147_());
        p.m_6469_(p.m_9236_().m_269111_().m_269333_(zombie), 6);
        assertTrue(p.m_21223_() < hp);
    }
}
