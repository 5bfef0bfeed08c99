/*
 * Exercises the /telrora command tree on a running host: each test starts a player with
 * Host.start, usually makes it a wheel holder through holder, sends command strings, then checks
 * the chat lines drained by takeMessages and the state read back through AdaptationManager,
 * AnalyzeData, TelroraOptions, VoidDomain and world queries. Replies pile up on the host, so tests
 * drain them after setup commands and the next assertion sees only the reply to the command under
 * test. Tests whose effects land later, such as cleave, fuga and shrine, advance the server with
 * tick before reading health.
 */
package com.telrora;

import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.AnalyzeData;
import com.telrora.adapt.AnalyzeTag;
import com.telrora.adapt.TelroraOptions;
import com.telrora.adapt.Track;
import com.telrora.entity.WheelEntity;
import com.telrora.handler.WheelHandler;
import com.telrora.registry.ModBlocks;
import com.telrora.registry.ModItems;
import com.telrora.skill.VoidDomain;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CommandTest {

    /** The player takes the wheel item: he becomes a holder. */
    static Host holder(String name) {
        Host host = Host.start(name);
        ServerPlayer p = host.player();
        Play.takeWheel(p);
        // Fails at once if taking the wheel did not work, so no later test runs as a player
        // without it.
        assertTrue(WheelHandler.hasWheel(p));
        // Drains whatever taking the wheel printed, so callers start with an empty message queue.
        host.takeMessages();
        return host;
    }

    static String said(Host host) {
        // Joins with newlines so a check can match text spread over two adjacent messages as well
        // as text inside one.
        return String.join("\n", host.takeMessages());
    }

    @Test
    void status() {
        Host host = Host.start("CmdStatusNo");
        // The bare command with no subcommand is expected to give the same status report as
        // /telrora status.
        host.command("/telrora");
        String out = said(host);
        assertTrue(out.contains("Wheel: not worn\nYou do not wear the wheel."), out);

        host = holder("CmdStatusYes");
        // A value of 250, above 100, is what the later status line reports with the immune mark.
        host.command("/telrora set defense fire 250");
        host.takeMessages();
        host.command("/telrora status");
        out = said(host);
        assertFalse(out.contains("You do not wear the wheel."), out);
        assertTrue(out.contains("Wheel: worn"), out);
        assertTrue(out.contains("Defense: Burning 250% =\u4fdd\u6301\u671f (immune)"), out);
        assertTrue(out.contains("No creatures analyzed yet."), out);
    }

    @Test
    void reset() {
        Host host = holder("CmdReset");
        // Gives the daily track one entry so the first reset has something to clear.
        host.command("/telrora set daily mining 50");
        host.takeMessages();
        host.command("/telrora reset");
        assertEquals(List.of("Your adaptations were cleared."), host.takeMessages());
        assertTrue(AdaptationManager.data(host.player()).keys(Track.DAILY).isEmpty());
        // A second reset on empty data must take the other branch and report that nothing was
        // cleared.
        host.command("/telrora reset");
        assertEquals(List.of("There was nothing to clear."), host.takeMessages());
    }

    @Test
    void setStoresProgressAsHundredths() {
        Host host = holder("CmdSet");
        // The short key fire on the defense track resolves to damage:minecraft:on_fire, shown as
        // Burning in the reply.
        host.command("/telrora set defense fire 250");
        // Progress is stored as the percent over 100: 250 becomes 2.5f.
        assertEquals(2.5f, Play.progress(host.player(), Track.DEFENSE, "damage:minecraft:on_fire"));
        assertEquals(List.of("Set Defense Burning to 250%"), host.takeMessages());
    }

    @Test
    void ceremony() {
        Host host = holder("CmdCeremony");
        ServerPlayer p = host.player();
        p.m_21195_(MobEffects.f_216964_);
        host.command("/telrora ceremony");
        assertEquals(List.of("The wheel turns and the ceremony plays again."), host.takeMessages());
        // The effect must be present right after the command, so the ceremony itself applies it.
        assertTrue(p.m_21023_(MobEffects.f_216964_), "ceremony darkness");
    }

    @Test
    void blade() {
        Host host = holder("CmdBlade");
        // Only lava is set, so the blade report must list the other two fire keys at 0% while
        // still choosing the fire skin.
        host.command("/telrora set defense lava 100");
        host.takeMessages();
        host.command("/telrora blade");
        String out = said(host);
        assertTrue(out.contains("Current skin: fire"), out);
        assertTrue(out.contains("Fire adaptation: burning 0%, in fire 0%, lava 100%"), out);
    }

    @Test
    void symbiosis() {
        Host host = holder("CmdSymbiosis");
        // A zombie two blocks to the side gives the symbiosis report a nearby creature to find.
        Play.zombieBeside(host.player(), 2, 0);
        host.command("/telrora symbiosis");
        String out = said(host);
        assertTrue(out.contains("持有法轮：是"), out);
        assertTrue(out.contains("寄生中：否"), out);
        assertFalse(out.contains("6 格内没有生物"), out);
    }

    @Test
    void wheelReset() {
        Host host = holder("CmdWheelReset");
        // Two ticks run before the reset so the wheel is active in the world when it is taken
        // away.
        host.tick(2);
        ServerPlayer p = host.player();
        host.command("/telrora wheel reset");
        assertEquals(1, host.takeMessages().size());
        assertFalse(WheelHandler.hasWheel(p));
        // Reset must undo both parts of holding the wheel: no live wheel entity near the player
        // and no blade in any inventory slot.
        assertTrue(p.m_284548_().m_45976_(WheelEntity.class, p.m_20191_().m_82400_(16)).stream()
                .noneMatch(w -> w.m_6084_()), "wheel entity removed");
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            assertFalse(p.m_150109_().m_8020_(i).m_150930_(ModItems.TELRORA_BLADE.get()), "blade taken");
    }

    @Test
    void domain() {
        Host host = holder("CmdDomain");
        ServerPlayer p = host.player();
        host.command("/telrora domain");
        // With no argument, domain opens the domain at once.
        assertTrue(VoidDomain.isOpen(p));
        host.takeMessages();

        host.command("/telrora domain unlock");
        assertTrue(TelroraOptions.domainUnlocked(p));
        int need = TelroraOptions.domainUnlockAt(p);
        // Unlock works by raising the cast count to the threshold, so the info line later reads
        // need / need.
        assertEquals(need, TelroraOptions.domainCasts(p));

        host.command("/telrora domain radius 12");
        assertEquals(12, TelroraOptions.domainRadius(p));
        host.takeMessages();

        host.command("/telrora domain info");
        assertEquals(List.of("领域展开：" + need + " / " + need + " 次 · 已解锁封闭领域 · 封闭半径 12 格"),
                host.takeMessages());
    }

    @Test
    void cleave() {
        Host host = holder("CmdCleave");
        host.command("/telrora cleave");
        // With nothing in range, cleave answers with this single refusal and does nothing else.
        assertEquals(List.of("附近 12 格内没有可以下刀的目标。"), host.takeMessages());

        // A zombie three blocks away, inside the 12-block range, gives the second cleave a target.
        Zombie z = Play.zombieBeside(host.player(), 3, 0);
        host.command("/telrora cleave");
        assertEquals(1, host.takeMessages().size());
        // Twenty-six ticks let the cut land before health is read.
        host.tick(26);
        // Worked example: 12% of 20 is 2.4, so the floor of 8 wins and 20 - 8 leaves 12; the 0.2
        // tolerance absorbs the armour reduction.
        assertEquals(12f, z.m_21223_(), 0.2f, "20 health - max(12% of 20, 8), less the zombie's armour");
    }

    @Test
    void water() {
        Host host = holder("CmdWater");
        // Five blocks along z is the spot these tests treat as straight ahead of the player.
        Zombie z = Play.zombieBeside(host.player(), 0, 5);
        host.command("/telrora water");
        assertEquals(List.of("满象 —— 朝准星喷出一道水柱（26 格）。"), host.takeMessages());
        assertTrue(z.m_21223_() < 20f, "jet hits the zombie ahead");
    }

    @Test
    void fuga() {
        Host host = holder("CmdFuga");
        Zombie z = Play.zombieBeside(host.player(), 0, 5);
        host.player().m_146926_(15f);
        host.command("/telrora fuga");
        assertEquals(List.of("「开」—— 蓄力中，半秒后射出去（爆炸半径 4 格）。"), host.takeMessages());
        // Twenty ticks cover the charge delay and the bolt's flight to the zombie five blocks
        // away.
        host.tick(20);
        // Either outcome passes, because the bolt may kill the zombie before its health or fire
        // can be read.
        assertTrue(z.m_21223_() < 20f || !z.m_6084_(), "bolt hits the zombie ahead");
        assertTrue(z.m_6060_() || !z.m_6084_(), "set on fire");
    }

    @Test
    void shrine() {
        Host host = holder("CmdShrine");
        // At (6, 6) the zombie is about 8.5 blocks away diagonally, well inside the 15-block
        // radius in the reply.
        Zombie z = Play.zombieBeside(host.player(), 6, 6);
        host.command("/telrora shrine");
        assertEquals(List.of("「斩击领域」—— 半径 15 格内的所有生物，各吃一套连斩。"), host.takeMessages());
        host.tick(30);
        // Worked example: 35% of 20 is 7, so the 25 floor applies, and 25 is more than the
        // zombie's 20 health, so it must die.
        assertTrue(z.m_21223_() <= 0f || !z.m_6084_(), "domain slash takes max(35%, 25) of 20");
    }

    @Test
    void ink() {
        Host host = holder("CmdInk");
        ServerPlayer p = host.player();
        ServerLevel level = p.m_284548_();
        BlockPos feet = p.m_20183_();
        // Lays a 7 by 7 square one block under the feet so the ink has solid ground to go on.
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                level.m_46597_(feet.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
        host.command("/telrora ink");
        List<String> out = host.takeMessages();
        // Exactly two replies: a first line and a second that confirms what the server placed.
        assertEquals(2, out.size(), out.toString());
        assertTrue(out.get(1).startsWith("→ 服务端确实铺上了"), out.toString());
        assertTrue(level.m_8055_(feet).m_60713_(ModBlocks.SHADOW_INK.get()), "ink under the player's feet");
    }

    @Test
    void setResolvesShortKeysPerTrack() {
        Host host = holder("CmdSetKeys");
        // Each row holds the argument text, the Track enum name and the key it must store; one
        // alias can differ by track, as fire gives damage:minecraft:on_fire on defense but
        // entity:minecraft:fire on atk, and a quoted full key is stored as written.
        String[][] cases = {
                {"daily mine 10", "DAILY", "daily:mining"},
                {"daily run 10", "DAILY", "daily:sprint"},
                {"daily jump 10", "DAILY", "daily:jump"},
                {"def SNOW 10", "DEFENSE", "damage:minecraft:freeze"},
                {"defense bolt 10", "DEFENSE", "damage:minecraft:lightning_bolt"},
                {"defense zombie 10", "DEFENSE", "entity:minecraft:zombie"},
                {"atk fire 10", "ATTACK", "entity:minecraft:fire"},
                {"defense \"damage:minecraft:cactus\" 10", "DEFENSE", "damage:minecraft:cactus"},
        };
        for (String[] c : cases) {
            host.command("/telrora set " + c[0]);
            // A value of 10 is stored as 0.1, and the 1e-6 tolerance allows for float rounding.
            assertEquals(0.1f, Play.progress(host.player(), Track.valueOf(c[1]), c[2]), 1e-6f, c[0]);
        }
        // 1000 is the highest value accepted and becomes 10.0.
        host.command("/telrora set daily mine 1000");
        assertEquals(10f, Play.progress(host.player(), Track.DAILY, "daily:mining"));
        // Zero removes the key from the track rather than storing a zero entry.
        host.command("/telrora set daily mine 0");
        assertFalse(AdaptationManager.data(host.player()).keys(Track.DAILY).contains("daily:mining"));
    }

    @Test
    void setAndRadiusRejectBadInput() {
        Host host = holder("CmdSetBad");
        host.command("/telrora set magic fire 50");
        assertEquals(List.of("Unknown track: use defense, attack or daily."), host.takeMessages());
        // An unknown track name must not write anything into any track.
        for (Track t : Track.values()) assertTrue(AdaptationManager.data(host.player()).keys(t).isEmpty());

        // The argument is limited to 0 through 1000, and Brigadier's own range errors are the
        // replies.
        host.command("/telrora set defense fire 1001");
        assertEquals("Integer must not be more than 1000, found 1001", host.takeMessages().get(0));
        host.command("/telrora set defense fire -1");
        assertEquals("Integer must not be less than 0, found -1", host.takeMessages().get(0));
        // Neither out-of-range value was stored, so on_fire progress is still zero.
        assertEquals(0f, Play.progress(host.player(), Track.DEFENSE, "damage:minecraft:on_fire"));

        // The radius argument is limited to 8 through 32.
        host.command("/telrora domain radius 33");
        assertEquals("Integer must not be more than 32, found 33", host.takeMessages().get(0));
        host.command("/telrora domain radius 7");
        assertEquals("Integer must not be less than 8, found 7", host.takeMessages().get(0));
        // Both refusals leave the default radius of 20 in place.
        assertEquals(20, TelroraOptions.domainRadius(host.player()));
    }

    @Test
    void setAndDomainUnlockNeedOperatorRights() {
        Host host = holder("CmdNotOp");
        ServerPlayer p = host.player();
        // With permission level 0, set and domain unlock fail to parse, as if those branches did
        // not exist.
        p.standInPermissionLevel = 0;
        host.command("/telrora set defense fire 100");
        host.command("/telrora domain unlock");
        // Brigadier also prints a context line marked with <--, which the filter drops before
        // comparing.
        assertEquals(List.of("Incorrect argument for command", "Incorrect argument for command"),
                host.takeMessages().stream().filter(m -> !m.contains("<--")).toList());
        assertEquals(0f, Play.progress(p, Track.DEFENSE, "damage:minecraft:on_fire"));
        assertFalse(TelroraOptions.domainUnlocked(p));
    }

    @Test
    void statusGroupsByPercentWithMarks() {
        Host host = holder("CmdStatusMarks");
        // Entries are set out of order so the status line must sort them itself.
        host.command("/telrora set defense fall 50");
        host.command("/telrora set defense zombie 100");
        host.command("/telrora set defense fire 250");
        host.command("/telrora set daily jump 30");
        host.takeMessages();
        host.command("/telrora");
        String out = said(host);
        // Worked order: the defense entries appear by falling percent, 250 then 100 then 50, and
        // only the zombie entry carries the diamond and the signature tag.
        assertTrue(out.contains("Defense: Burning 250% =\u4fdd\u6301\u671f (immune) · \u25C6 "
                + EntityType.f_20501_.m_20676_().getString() + " 100% \u2191\u589e\u957f\u4e2d (signature) · Falling 50% \u2191\u589e\u957f\u4e2d"), out);
        // The single daily entry is followed by a newline, so it is the whole daily line.
        assertTrue(out.contains("Daily: Jumping 30%\n"), out);
    }

    @Test
    void analysisShownByStatusAndClearedByReset() {
        Host host = holder("CmdAnalysis");
        // Analysis is written directly, without any fight, so status must show it even when no
        // adaptations exist.
        AnalyzeData analysis = AnalyzeData.of(host.player());
        analysis.addTag("telrora:shadow_soldier", AnalyzeTag.HIGH_HP);
        analysis.addCrack("telrora:shadow_soldier", "BLEED");
        host.command("/telrora");
        String out = said(host);
        assertTrue(out.contains("No adaptations yet."), out);
        assertTrue(out.contains("Analyzed: Shadow Soldier [High health] cracks: Bleed"), out);

        host.command("/telrora reset");
        assertEquals(List.of("Your adaptations were cleared."), host.takeMessages());
        // Reset clears the analysis records as well as the adaptation tracks.
        assertTrue(AnalyzeData.of(host.player()).ids().isEmpty());
    }
}
