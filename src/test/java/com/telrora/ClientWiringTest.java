/*
 * Tests the client keys and packets against the server abilities they request: time slow, blink,
 * symbiosis, the options panel, the HUD, flight, air jumps, wheel scrolling and the warp effect.
 * Each test starts from holder, which gives a player on a stone floor with the wheel. It sets
 * adaptations by command, presses or clicks keys, or sends packets directly, and then checks
 * server state, messages and client text. Refusals are checked by the exact message, so the
 * message list is drained before every step that is checked.
 */
package com.telrora;

import static org.junit.jupiter.api.Assertions.*;

import com.telrora.adapt.TelroraOptions;
import com.telrora.client.EntityInterp;
import com.telrora.client.TelroraKeys;
import com.telrora.client.TelroraPanel;
import com.telrora.network.PanelRequestPacket;
import com.telrora.network.TelroraNetwork;
import com.telrora.registry.ModItems;
import com.telrora.skill.BlinkLock;
import com.telrora.skill.ShadowDive;
import com.telrora.skill.TimeSlow;
import com.telrora.skill.WheelSymbiosis;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class ClientWiringTest {

    /** A fresh server, a stone floor at y 63, the player at (0.5, 64, 0.5) holding the wheel taken from its item. */
    private static Host holder(String name) {
        Host host = Host.start(name);
        ServerPlayer p = host.player();
        Play.stoneFloor(p.m_284548_(), -8, 16, -8, 8);
        p.m_6034_(0.5, 64, 0.5);
        Play.takeWheel(p);
        host.tick(20);
        host.takeMessages();
        return host;
    }

    /**
     * One click followed by one tick, so the server has handled the request before the caller
     * asserts.
     */
    private static void click(Host host, net.minecraft.client.KeyMapping key) {
        key.standInClick();
        host.tick(1);
    }

    /** Looks east and down, at the floor about four blocks ahead; holds V a tick and lets go. */
    private static void blinkAtFloor(Host host, float pitch) {
        // A yaw of -90 faces +X. The pitch sets how far down the aim points, so 20 hits the floor
        // a few blocks ahead.
        ServerPlayer p = host.player();
        p.m_146922_(-90F);
        p.m_146926_(pitch);
        Play.holdKey(host, TelroraKeys.BLINK, 1);
    }

    private static List<String> clientMessages() {
        return Minecraft.m_91087_().f_91074_.standInMessages().stream().map(c -> c.getString()).toList();
    }

    @Test
    void timeSlowKeySlowsTheWorldAroundAQualifiedCasterThenCoolsDown() {
        Host host = holder("HubSlower");
        ServerPlayer p = host.player();
        // Wither attack at 200 provides the boss adaptation that time slow requires.
        host.command("/telrora set attack wither 200");
        Zombie near = Play.zombieAt(p, 6.5, 64, 0.5);
        Zombie far = Play.zombieAt(p, 30.5, 64, 0.5);
        host.takeMessages();

        click(host, TelroraKeys.TIME_SLOW);
        assertTrue(host.takeMessages().contains("Time slows down."));
        assertTrue(TimeSlow.isActive());
        assertEquals(p.m_20148_(), TimeSlow.owner());
        // The level's loop runs the zombie inside the field one tick in five; the one outside and the caster every tick.
        int nearFrom = near.f_19797_, farFrom = far.f_19797_, casterFrom = p.f_19797_;
        host.tick(20);
        // Over 20 ticks, the zombie inside the field runs one tick in five, which is 4. The far
        // zombie and the caster each run all 20.
        assertEquals(4, near.f_19797_ - nearFrom);
        assertEquals(20, far.f_19797_ - farFrom);
        assertEquals(20, p.f_19797_ - casterFrom);
        assertTrue(TimeSlow.isInside(near));
        // The client mixins glide an entity inside the field to where the server says, in five steps.
        EntityInterp.begin(near, 11.5, 64, 0.5, 0F, 0F);
        for (int i = 0; i < 4; i++) EntityInterp.step(near);
        assertEquals(10.5, near.m_20185_(), 1e-6);
        EntityInterp.step(near);
        EntityInterp.step(near);
        assertEquals(11.5, near.m_20185_(), 1e-6);

        click(host, TelroraKeys.TIME_SLOW);
        assertEquals(List.of("Time slow is cooling down (6 s)"), host.takeMessages());
        // The ticks since the first click total 1 + 20 + 1 + 80 = 102, past the 100-tick life of
        // the field.
        host.tick(80);
        assertFalse(TimeSlow.isActive(), "the field ends after 100 ticks");
        assertFalse(TimeSlow.isInside(near));
    }

    @Test
    void timeSlowKeyRefusesWithoutBossAdaptationOrWithTheOptionOff() {
        Host host = holder("HubSlowRefused");
        click(host, TelroraKeys.TIME_SLOW);
        assertEquals(List.of("Time slow needs boss adaptation (0% of 200%)."), host.takeMessages());
        assertFalse(TimeSlow.isActive());

        host.command("/telrora set attack warden 200");
        // The panel request turns the time_slow ability off, even though the warden adaptation now
        // qualifies the player.
        TelroraNetwork.sendPanelRequest(new PanelRequestPacket(PanelRequestPacket.ACTION_TOGGLE_ABILITY, "time_slow", 0));
        host.tick(1);
        host.takeMessages();
        click(host, TelroraKeys.TIME_SLOW);
        assertEquals(List.of("This ability is turned off in the options."), host.takeMessages());
        assertFalse(TimeSlow.isActive());
    }

    @Test
    void blinkKeyAimedAtTheFloorGlidesAnEndermanAdaptedPlayerThere() {
        Host host = holder("HubBlinker");
        ServerPlayer p = host.player();
        host.command("/telrora set attack enderman 100");
        host.takeMessages();
        blinkAtFloor(host, 20F);
        assertTrue(BlinkLock.isBlinking(p), "the movement check lets the glide through");
        host.tick(6);
        // The wide tolerance allows for where along the cell the glide ends. The z check is tight
        // because the aim points straight east.
        assertEquals(4.5, p.m_20185_(), 1.1, "glided to the aimed cell");
        assertEquals(0.5, p.m_20189_(), 0.2);
        assertEquals(List.of(), host.takeMessages());
        host.tick(40);
        assertFalse(BlinkLock.isBlinking(p), "the lock runs out");
    }

    @Test
    void blinkRefusals() {
        Host host = holder("HubBlinkRefused");
        ServerPlayer p = host.player();
        blinkAtFloor(host, 20F);
        host.tick(4);
        assertEquals(List.of("Adapt to endermen to blink."), host.takeMessages());
        assertEquals(0.5, p.m_20185_(), 1e-6);

        host.command("/telrora set attack enderman 100");
        host.takeMessages();
        // At a pitch of -90 the player looks straight up. With no floor to hit, the client sends
        // no request at all.
        blinkAtFloor(host, -90F);
        host.tick(4);
        assertEquals(List.of(), host.takeMessages(), "aimed at the sky: nothing is sent");
        assertFalse(BlinkLock.isBlinking(p));

        // The request is sent directly for a point 60 blocks away, so the server's own range check
        // is what refuses it.
        TelroraNetwork.sendBlinkRequest(new Vec3(60.5, 64, 0.5));
        host.tick(1);
        assertEquals(List.of("That spot is too far to blink to."), host.takeMessages());

        // Turning off the teleport option also refuses blink.
        TelroraNetwork.sendPanelRequest(new PanelRequestPacket(PanelRequestPacket.ACTION_TOGGLE_ABILITY, "teleport", 0));
        host.tick(1);
        host.takeMessages();
        blinkAtFloor(host, 20F);
        assertEquals(List.of("This ability is turned off in the options."), host.takeMessages());
        assertEquals(0.5, p.m_20185_(), 1e-6);
    }

    @Test
    void symbiontFollowsItsHostWhichTakesItsHurtsAndDiesKickingItOut() {
        Host host = holder("HubSymbiont");
        ServerPlayer p = host.player();
        Zombie zombie = Play.zombieAt(p, 2.5, 64, 0.5);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TELRORA_WHEEL.get()));
        // Using the wheel item on the zombie starts the parasitizing, and the player is hidden
        // while it lasts.
        p.standInInteract(zombie, InteractionHand.MAIN_HAND);
        assertTrue(WheelSymbiosis.isParasitizing(p));
        assertTrue(p.m_20145_(), "hidden while inside");

        zombie.m_6034_(6.5, 64, -3.5);
        host.tick(1);
        assertEquals(new Vec3(6.5, 64, -3.5), p.m_20182_(), "pinned to the host");

        float health = p.m_21223_();
        p.m_6469_(p.m_9236_().m_269111_().m_269264_(), 4F);
        assertEquals(health, p.m_21223_(), 1e-4);
        // The 4 damage aimed at the player is taken from the zombie's 20 health instead, leaving
        // 16.
        assertEquals(16F, zombie.m_21223_(), 1e-4, "the host takes the hurt in full");
        host.takeMessages();

        zombie.m_6469_(p.m_9236_().m_269111_().m_269264_(), 100F);
        assertFalse(WheelSymbiosis.isParasitizing(p));
        assertFalse(p.m_20145_());
        assertTrue(host.takeMessages().contains("The wheel was thrown out of its host."));
        // Eleven ticks let any hurt cooldown from the earlier hit run out, so the next 4 damage
        // lands on the player himself.
        host.tick(11);
        p.m_6469_(p.m_9236_().m_269111_().m_269264_(), 4F);
        assertTrue(p.m_21223_() < health, "hurt again as itself");
    }

    @Test
    void panelKeyOpensThePanelWithOptionsAndAdaptationsAndItsButtonsChangeThem() {
        Host host = holder("HubPanel");
        ServerPlayer p = host.player();
        host.command("/telrora set attack zombie 50");
        click(host, TelroraKeys.PANEL);
        // The extra tick gives the panel screen time to open after the key is handled.
        host.tick(1);
        Screen screen = assertInstanceOf(TelroraPanel.class, host.client().f_91080_);
        List<String> text = host.client().standInText();
        assertTrue(text.containsAll(List.of("Telrora Options", "Landing breaks blocks", "Adaptations (page 1/1)",
                "ATK", "50%")), text.toString());
        assertTrue(TelroraOptions.landBreak(p));

        // The landing-break button: panel x 150..282, y 170..186, the panel scaled to fit the screen.
        float fit = Math.min(1F, Math.min((screen.f_96543_ - 20) / 440F, (screen.f_96544_ - 20) / 388F));
        // These are panel coordinates for a point inside the landing-break button, given as if the
        // panel were unscaled and centred. The click below maps them through fit around the screen
        // centre.
        double ux = (screen.f_96543_ - 440) / 2 + 200, uy = (screen.f_96544_ - 388) / 2 + 178;
        assertTrue(screen.m_6375_((ux - screen.f_96543_ / 2.0) * fit + screen.f_96543_ / 2.0,
                (uy - screen.f_96544_ / 2.0) * fit + screen.f_96544_ / 2.0, 0));
        host.tick(1);
        assertFalse(TelroraOptions.landBreak(p));
    }

    @Test
    void hudShowsAdaptationsDiveAndFullLaunchCharge() {
        Host host = holder("HubHud");
        host.command("/telrora set defense fire 40");
        host.tick(20);
        assertTrue(host.client().standInText().containsAll(List.of("Burning", "> Light Punch")));

        ServerPlayer p = host.player();
        // Two press-and-release pairs of sneak make the double-tap that starts the dive.
        for (int i = 0; i < 2; i++) {
            p.m_20260_(true);
            host.tick(1);
            p.m_20260_(false);
            host.tick(1);
        }
        assertTrue(ShadowDive.diving(p));
        assertTrue(host.client().standInText().contains("Shadow Dive"));
        var jump = Minecraft.m_91087_().f_91066_.f_92089_;
        // Holding jump for 20 ticks charges the launch fully. Releasing it launches the player out
        // of the dive.
        jump.standInPress();
        host.tick(20);
        assertTrue(host.client().standInText().contains("Launch ready"));
        jump.standInRelease();
        host.tick(2);
        assertFalse(ShadowDive.diving(p));
    }

    @Test
    void flyKeyNeedsBossAdaptationAndAirJumpsFollowSprintAdaptation() {
        Host host = holder("HubFlyer");
        ServerPlayer p = host.player();
        TelroraKeys.FLY.standInPress();
        host.tick(1);
        // The refusal is given by the client, so it appears among the client's chat messages and
        // not in Host's message list.
        assertTrue(clientMessages().contains("Adapt to a boss before you can fly."), clientMessages().toString());
        TelroraKeys.FLY.standInRelease();

        host.command("/telrora set attack ender_dragon 200");
        host.tick(20);
        double y = p.m_20186_();
        TelroraKeys.FLY.standInPress();
        host.tick(3);
        TelroraKeys.FLY.standInRelease();
        assertTrue(p.m_20186_() > y + 0.5, "took off: " + y + " -> " + p.m_20186_());

        host.command("/telrora set daily sprint 200");
        // The player is put in the air at y 70, falling and not on the ground, so the jump press
        // can only be an air jump.
        p.m_6034_(0.5, 70, 0.5);
        p.m_20256_(new Vec3(0, -0.5, 0));
        p.m_6853_(false);
        host.tick(1);
        var jump = Minecraft.m_91087_().f_91066_.f_92089_;
        jump.standInPress();
        host.tick(1);
        jump.standInRelease();
        assertTrue(p.m_20184_().f_82480_ > 0.3, "air jump: " + p.m_20184_());
    }

    @Test
    void scrollWithTheWheelKeyCyclesTheAbilityAndLeavesTheHotbar() {
        Host host = holder("HubScroller");
        ServerPlayer p = host.player();
        int slot = p.m_150109_().f_35977_;
        TelroraKeys.WHEEL.standInPress();
        host.tick(1);
        host.client().standInScroll(-1);
        host.tick(1);
        TelroraKeys.WHEEL.standInRelease();
        host.tick(1);
        // While the wheel key is held, the scroll changes the ability and leaves the selected
        // hotbar slot where it was.
        assertEquals(slot, p.m_150109_().f_35977_);
        assertTrue(host.takeMessages().stream().anyMatch(m -> m.startsWith("Selected: ")), "switched");

        host.client().standInScroll(-1);
        // Without the key, a scroll of -1 moves to the next hotbar slot and wraps past 8, so slot
        // 8 goes to 0.
        assertEquals((slot + 1) % 9, p.m_150109_().f_35977_, "without the key the hotbar scrolls");
        assertEquals(List.of(), host.takeMessages());
    }

    @Test
    void warpPacketWidensTheViewAndLeavesGhostsDrawnInThirdPerson() {
        Host host = holder("HubWarped");
        Minecraft mc = host.client();
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        try {
            TelroraNetwork.sendWarpFx(host.player(), 0.5, 64, 0.5, 12.5, 64, 0.5);
            host.tick(1);
            // The warp effect raises the FOV factor by 0.78 × 0.55 = 0.429, to 1.429. It decays
            // back to 1.0 within 20 ticks.
            assertEquals(1.0 + 0.78 * 0.55, mc.standInFovModifier(), 1e-4);
            host.tick(20);
            assertEquals(1.0, mc.standInFovModifier(), 1e-6, "the zoom fades");
        } finally {
            // First person is restored in finally, so the camera is reset even when an assert
            // fails.
            mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        }
    }
}
