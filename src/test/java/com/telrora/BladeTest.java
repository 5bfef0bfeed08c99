/*
 * Exercises the blade on a running server and client. Each test starts a fresh player, gives him
 * the wheel, moves the blade that comes with it into the main hand and sets adaptations by
 * command. It then checks casting, ability cycling, the wheel HUD, charged punches, cooldown
 * replies, the fire and frost skins and the single save from death. Ticks after each command give
 * the server time to apply the change before anything is asserted. Messages are drained before
 * each checked step, so the later contains-checks see only what that step produced.
 */
package com.telrora;

import static org.junit.jupiter.api.Assertions.*;

import com.telrora.client.TelroraKeys;
import com.telrora.client.WheelHud;
import com.telrora.handler.BladeHandler;
import com.telrora.network.TelroraNetwork;
import com.telrora.registry.ModItems;
import com.telrora.skill.BladeAbilities;
import com.telrora.skill.BladeAbilities.Ability;
import com.telrora.skill.BlackFlash;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;
import standin.Host;

class BladeTest {
    /** The player takes the wheel from the item and holds the blade it gives him. */
    static ItemStack wheelAndBlade(Host host) {
        ServerPlayer p = host.player();
        Play.takeWheel(p);
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_150930_(ModItems.TELRORA_BLADE.get())) {
                p.m_150109_().m_6836_(i, ItemStack.f_41583_);
                p.m_21008_(InteractionHand.MAIN_HAND, s);
                return s;
            }
        }
        return fail("no blade given");
    }

    /**
     * Asks the blade's item to build its tooltip into a fresh list, with no level and the normal
     * flag, and flattens each component to its plain string so tests can compare whole lines.
     */
    private static List<String> tooltip(ItemStack blade) {
        List<Component> lines = new ArrayList<>();
        blade.m_41720_().m_7373_(blade, null, lines, TooltipFlag.f_256752_);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void rightClickCastsSneakRightClickCyclesAndTheSkinFollowsAdaptation() {
        Host host = Host.start("BladeWielder");
        ItemStack blade = wheelAndBlade(host);
        ServerPlayer p = host.player();
        // Enderman attack at 100 is set up front because the teleport asserts below depend on the
        // ability actually moving the player.
        host.command("/telrora set attack enderman 100");
        host.tick(20);
        // Drops the replies to the command so the later contains-checks see only messages from the
        // casts.
        host.takeMessages();

        double z = p.m_20189_();
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // A player spawned with no rotation faces +Z, so the 16-block teleport shows up only on
        // the z coordinate.
        assertEquals(z + 16, p.m_20189_(), 1e-6, "teleport, the first ability, carries him 16 blocks ahead");

        // While sneaking, use switches the ability instead of casting it.
        p.m_20260_(true);
        List<Ability> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            p.standInUseItem(InteractionHand.MAIN_HAND);
            seen.add(BladeAbilities.current(p));
        }
        // The first plain use left Teleport selected, so four sneaking uses step through Light
        // Punch, Charged Punch and Combo and then wrap back to Teleport.
        assertEquals(List.of(Ability.LIGHT_PUNCH, Ability.CHARGED_PUNCH, Ability.COMBO, Ability.TELEPORT), seen,
                "cycling wraps from the last back to the first");
        assertTrue(host.takeMessages().contains("Selected: Teleport"));
        p.m_20260_(false);

        host.command("/telrora set defense lava 100");
        host.tick(20);
        // Lava at 100 gives the fire skin. Freeze at 200 then replaces it with frost, so the skin
        // follows the adaptation set most recently.
        assertEquals(BladeHandler.SKIN_FIRE, BladeHandler.skinTag(blade));
        host.command("/telrora set defense freeze 200");
        host.tick(20);
        assertEquals(BladeHandler.SKIN_FROST, BladeHandler.skinTag(blade));
        List<String> said = host.takeMessages();
        assertTrue(said.contains("Your blade takes on fire.") && said.contains("Your blade takes on frost."), said.toString());

        Zombie zombie = new Zombie(EntityType.f_20501_, p.m_9236_());
        zombie.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 1);
        p.m_9236_().m_7967_(zombie);
        p.standInAttack(zombie);
        assertTrue(zombie.m_21223_() < zombie.m_21233_(), "the hit landed");
        // The hit landed, yet the stack's damage value is still 0.
        assertEquals(0, blade.m_41773_(), "the blade never wears");
    }

    @Test
    void theWheelKeyPicksASlotAndHoldingRChargesAPunchIntoTheBlackFlash() {
        Host host = Host.start("BladeCaster");
        wheelAndBlade(host);
        ServerPlayer p = host.player();
        host.command("/telrora set attack enderman 100");
        host.tick(2);
        host.takeMessages();
        Minecraft mc = host.client();

        // The cursor is placed before the wheel key goes down. The move that follows shifts it 60
        // window pixels to the right of that spot, and that offset is what picks a slot.
        mc.f_91067_.standInMove(200, 120);
        TelroraKeys.WHEEL.standInPress();
        host.tick(1);
        mc.f_91067_.standInMove(260, 120);
        host.tick(1);
        // The wheel's slot-3 prompt has to be among the drawn texts while the key is still held.
        assertTrue(mc.standInText().contains("松开手 → 第 3 格"), mc.standInText().toString());
        TelroraKeys.WHEEL.standInRelease();
        host.tick(2);
        assertEquals(Ability.LIGHT_PUNCH, BladeAbilities.current(p), "slot 3 of 8 over four abilities");
        assertTrue(host.takeMessages().contains("Selected: Light Punch"));
        assertEquals("light_punch", WheelHud.selectedAbilityId(), "the HUD packet told the client");

        Zombie zombie = Play.zombieAt(p, p.m_20185_(), p.m_20186_(), p.m_20189_() + 1.5);
        TelroraKeys.CAST.standInPress();
        // Holding cast for 13 ticks keeps the punch charging. Releasing it there lands at 13 of
        // the 20-tick charge, inside the black flash zone.
        host.tick(13);
        assertTrue(BladeAbilities.charging(p));
        TelroraKeys.CAST.standInRelease();
        host.tick(2);
        assertFalse(BladeAbilities.charging(p));
        assertTrue(zombie.m_21223_() < zombie.m_21233_(), "the punch landed");
        assertTrue(BlackFlash.noDecay(p), "released at 13 of 20 ticks, inside the zone: black flash");
    }

    @Test
    void atAGuiScaleAboveOneTheLitSlotIsDrawnUnderTheCursor() {
        Host host = Host.start("BladeScaled");
        wheelAndBlade(host);
        Minecraft mc = host.client();
        double scale = mc.m_91268_().m_85449_();
        assertTrue(scale > 1);
        mc.f_91067_.standInMove(400, 240);
        TelroraKeys.WHEEL.standInPress();
        host.tick(1);
        // The mouse works in window pixels, so the 58 gui-pixel offset is multiplied by the gui
        // scale. At scale 2 the cursor moves 116 pixels.
        mc.f_91067_.standInMove(400 + 58 * scale, 240); // onto slot 3, 58 gui pixels to the right
        host.tick(1);
        // Each recorded fill is x1, y1, x2, y2 followed by a colour. The lit slot is found by its
        // fill colour alone.
        int[] lit = mc.standInFills().stream().filter(f -> f[4] == 0xC0FE8A2C).findFirst().orElseThrow();
        // Dividing the window-pixel cursor by the scale puts it in the gui space the fills use.
        // For example, 516 at scale 2 becomes 258.
        double x = mc.f_91067_.m_91589_() / scale, y = mc.f_91067_.m_91594_() / scale;
        assertTrue(lit[0] <= x && x <= lit[2] && lit[1] <= y && y <= lit[3],
                "lit slot " + java.util.Arrays.toString(lit) + ", cursor at " + x + ", " + y);
        assertTrue(mc.standInText().contains("松开手 → 第 3 格"), mc.standInText().toString());
        TelroraKeys.WHEEL.standInRelease();
        host.tick(1);
    }

    @Test
    void aCastRequestOnACoolingMoveSaysHowLongAndCastsNothingElse() {
        Host host = Host.start("BladeCooler");
        wheelAndBlade(host);
        ServerPlayer p = host.player();
        host.command("/telrora set attack enderman 100");
        host.tick(1);
        double z = p.m_20189_();
        // Holding cast for two ticks fires Teleport straight away, which sets its cooldown.
        Play.holdKey(host, TelroraKeys.CAST, 2);
        assertEquals(z + 16, p.m_20189_(), 1e-6, "R casts a move at once");
        z = p.m_20189_();
        host.takeMessages();
        // A second request is sent directly, bypassing the key. With Teleport cooling, the player
        // stays where he is, the selection does not move to a punch that is ready, and the reply
        // gives the time left.
        TelroraNetwork.sendCastRequest();
        host.tick(1);
        assertEquals(z, p.m_20189_());
        assertEquals(Ability.TELEPORT, BladeAbilities.current(p), "a move is never swapped for a ready punch");
        assertTrue(host.takeMessages().contains("Teleport is cooling down (2 s)"));
    }

    @Test
    void theBladeSavesFromDeathOnceThenIsBrokenAndOnlyTheRealDeathEarnsTheAdvancement() {
        Host host = Host.start("BladeSaved");
        ItemStack blade = wheelAndBlade(host);
        ServerPlayer p = host.player();
        // The advancement is looked up by id so its progress can be read for this player before
        // and after each death.
        Advancement died = host.server().m_129889_().m_136041_(new ResourceLocation("telrora", "die_as_telrora"));
        assertNotNull(died, "die_as_telrora advancement loaded");
        assertEquals(List.of("Intact: saves you from one death", "Use: cast the selected ability (sneak to switch)",
                "Mines every block quickly", "Executes weakened undead", "Takes on fire or frost as you adapt to them"),
                tooltip(blade));
        host.takeMessages();

        // Generic damage of 1000 would kill the player. The intact blade leaves him alive on 2.0
        // health, breaks, and changes the first tooltip line.
        p.m_6469_(p.m_9236_().m_269111_().m_269264_(), 1000);
        assertTrue(p.m_6084_());
        assertEquals(2.0F, p.m_21223_());
        assertTrue(BladeHandler.isBroken(blade));
        assertEquals("Broken: the blade mends when the wheel turns", tooltip(blade).get(0));
        List<String> said = host.takeMessages();
        assertTrue(said.contains("Your blade broke and saved you from death."));
        // The lethal-hit message reports 990, not the 1000 that was dealt.
        assertTrue(said.contains("Lethal hit: damage:minecraft:generic (990 damage)"), said.toString());
        assertFalse(p.m_8960_().m_135996_(died).m_8193_(), "a death the blade prevented earns nothing");

        // The 25 ticks let the hurt cooldown from the first hit run out, so the second 1000 lands
        // in full on a broken blade.
        host.tick(25);
        p.m_6469_(p.m_9236_().m_269111_().m_269264_(), 1000);
        assertFalse(p.m_6084_(), "a broken blade saves no more");
        assertTrue(p.m_8960_().m_135996_(died).m_8193_());
        // After the respawn, Host returns the new player entity, and the advancement's progress is
        // read on it.
        host.respawn();
        assertTrue(host.player().m_8960_().m_135996_(died).m_8193_(), "the advancement is kept by the player");
    }
}
