/*
 * Changes options the way a player does, through panel request packets and slash commands on a
 * started Host, then reads the results from TelroraOptions, the player's persistent data, the
 * panel text and the chat messages. panel sends one request and runs two ticks before the test
 * looks at anything. The first test clamps levels, toggles listed and unlisted abilities and locks
 * the no-decay switch to creative mode; the second checks the domain radius bound and the unlock
 * threshold.
 */
package com.telrora;

import static org.junit.jupiter.api.Assertions.*;

import com.telrora.adapt.TelroraOptions;
import com.telrora.client.TelroraPanel;
import com.telrora.network.PanelRequestPacket;
import com.telrora.network.TelroraNetwork;
import com.telrora.skill.BladeAbilities;
import com.telrora.skill.BladeAbilities.Ability;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import standin.Host;

class OptionsTest {
    private static void panel(Host host, int action, String key, int value) {
        TelroraNetwork.sendPanelRequest(new PanelRequestPacket(action, key, value));
        host.tick(2);
    }

    @Test
    void panelRequestsClampLevelsToggleOnlyListedAbilitiesAndLockNoDecayOutsideCreative() {
        Host host = Host.start("OptionsPanel");
        BladeTest.wheelAndBlade(host);
        ServerPlayer p = host.player();
        host.command("/telrora set attack enderman 100");
        host.tick(1);

        // Out-of-range requests clamp instead of being refused: glitch 9 becomes 4, -3 becomes 0,
        // and cave -2 becomes CAVE_OFF.
        panel(host, PanelRequestPacket.ACTION_SET_GLITCH, "", 9);
        assertEquals(4, TelroraOptions.glitchLevel(p));
        panel(host, PanelRequestPacket.ACTION_SET_CAVE, "", -2);
        assertEquals(TelroraOptions.CAVE_OFF, TelroraOptions.caveMode(p));
        // The panel is given to the client and one tick run before its text is read; the text must
        // show Extreme, ×2.2 and Off for the values just set.
        host.client().m_91152_(new TelroraPanel());
        host.tick(1);
        List<String> shown = host.client().standInText();
        assertTrue(shown.contains("Extreme") && shown.contains("×2.2") && shown.contains("Off"), shown.toString());
        host.client().m_91152_(null);
        panel(host, PanelRequestPacket.ACTION_SET_GLITCH, "", -3);
        assertEquals(0, TelroraOptions.glitchLevel(p));

        // teleport is in the toggle list, so turning it off moves the current blade ability to
        // LIGHT_PUNCH; warp is not in the list, so no ability_warp key may appear under
        // telrora_options.
        panel(host, PanelRequestPacket.ACTION_TOGGLE_ABILITY, "teleport", 0);
        assertEquals(Ability.LIGHT_PUNCH, BladeAbilities.current(p), "teleport off leaves the rotation");
        panel(host, PanelRequestPacket.ACTION_TOGGLE_ABILITY, "warp", 0);
        assertFalse(p.getPersistentData().m_128469_("telrora_options").m_128441_("ability_warp"), "unlisted ids are ignored");

        // Earlier messages are dropped so the refusal is looked for only among this request's
        // replies; the same toggle succeeds once m_143403_ sets GameType.CREATIVE.
        host.takeMessages();
        panel(host, PanelRequestPacket.ACTION_TOGGLE_NO_DECAY, "", 0);
        assertFalse(TelroraOptions.noDecay(p));
        assertTrue(host.takeMessages().contains("No decay can only be changed in creative mode."));
        p.m_143403_(GameType.CREATIVE);
        panel(host, PanelRequestPacket.ACTION_TOGGLE_NO_DECAY, "", 0);
        assertTrue(TelroraOptions.noDecay(p));
    }

    @Test
    void domainRadiusCommandRefusesOutOfRangeAndUnlockReachesThePersonalThreshold() {
        Host host = Host.start("OptionsDomain");
        ServerPlayer p = host.player();
        // 33 fails the command argument's upper bound of 32 and leaves the radius at 20; 8 is
        // inside the range and is kept.
        host.command("/telrora domain radius 33");
        assertEquals(20, TelroraOptions.domainRadius(p));
        assertTrue(host.takeMessages().stream().anyMatch(m -> m.contains("Integer must not be more than 32, found 33")));
        host.command("/telrora domain radius 8");
        assertEquals(8, TelroraOptions.domainRadius(p));

        // Unlock sets a personal threshold between 15 and 20; info must then print exactly one
        // line holding that threshold twice and the radius 8 set above.
        host.command("/telrora domain unlock");
        int need = TelroraOptions.domainUnlockAt(p);
        assertTrue(need >= 15 && need <= 20, "threshold " + need);
        host.takeMessages();
        host.command("/telrora domain info");
        assertEquals(List.of("领域展开：" + need + " / " + need + " 次 · 已解锁封闭领域 · 封闭半径 8 格"), host.takeMessages());
    }
}
