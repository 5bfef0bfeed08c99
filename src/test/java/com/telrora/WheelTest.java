/*
 * Tests the wheel from grant to loot. Taking the item grants a halo, a blade, a ceremony and an
 * advancement; the wheel survives relog, respawn and travel to the nether; and a shadow soldier's
 * permanent wheel outlives a save and load. A holder's further uses toggle symbiosis and burnout
 * refuses the grant, and about one end city chest in ten carries the item. wheels lists every
 * WheelEntity in a level that is not removed. ridden builds on it to check that exactly one wheel
 * exists and that it is tied to and owned by the current player.
 */
package com.telrora;

import static org.junit.jupiter.api.Assertions.*;

import com.telrora.entity.WheelEntity;
import com.telrora.handler.WheelHandler;
import com.telrora.registry.ModEntities;
import com.telrora.registry.ModItems;
import com.telrora.skill.TechniqueBurnout;
import com.telrora.skill.WheelSymbiosis;

import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Host;

class WheelTest {
    /**
     * The box spans 10000 blocks each way horizontally and 1000 vertically, so every wheel in a
     * test level falls inside it.
     */
    private static final AABB ALL = new AABB(-1e4, -1e3, -1e4, 1e4, 1e3, 1e4);

    private static List<WheelEntity> wheels(ServerLevel level) {
        return level.m_6443_(WheelEntity.class, ALL, w -> !w.m_213877_());
    }

    private static boolean ridden(Host host) {
        ServerPlayer p = host.player();
        List<WheelEntity> ws = wheels(p.m_284548_());
        // Requiring exactly one wheel makes a leftover or duplicated halo fail the check.
        return ws.size() == 1 && ws.get(0).m_20202_() == p && ws.get(0).isOwnedBy(p);
    }

    private static int blades(ServerPlayer p) {
        // Every inventory slot is counted, not only the hotbar; each slot holding a blade adds
        // one, whatever its stack size.
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(ModItems.TELRORA_BLADE.get())) n++;
        return n;
    }

    @Test
    void takingTheWheelItemGrantsTheWheelAndItStaysThroughRelogDeathAndTravel() {
        Host host = Host.start("WheelTaker");
        ServerPlayer p = host.player();
        Play.takeWheel(p);
        host.tick(1);

        assertTrue(p.m_21205_().m_41619_(), "the wheel item is used up");
        assertTrue(p.getPersistentData().m_128471_("telrora_wheel"));
        assertTrue(WheelHandler.hasWheel(p));
        assertTrue(ridden(host), "one halo rides the player");
        assertEquals(1, blades(p), "blade given");
        assertTrue(p.m_21023_(MobEffects.f_216964_), "ceremony darkness");
        // Three firework rockets are part of the ceremony.
        assertEquals(3, p.m_284548_().m_6443_(FireworkRocketEntity.class, ALL, e -> true).size());
        Advancement first = host.server().m_129889_().m_136041_(new ResourceLocation("telrora", "first_wheel"));
        assertNotNull(first, "first_wheel advancement loaded");
        assertTrue(p.m_8960_().m_135996_(first).m_8193_());

        host.relog();
        host.tick(1);
        assertTrue(host.player().getPersistentData().m_128471_("telrora_wheel"), "kept across login");
        assertTrue(ridden(host));

        host.respawn();
        host.tick(2);
        assertTrue(host.player().getPersistentData().m_128471_("telrora_wheel"), "kept across death");
        assertTrue(ridden(host));

        ServerLevel nether = host.server().m_129880_(Level.f_46429_);
        host.player().m_5489_(nether);
        host.tick(2);
        assertTrue(ridden(host), "a wheel follows into the nether");
        // The overworld list must be empty, so travel moves the wheel instead of leaving a copy
        // behind.
        assertTrue(wheels(host.server().m_129783_()).isEmpty(), "the overworld wheel is gone");
    }

    @Test
    void aSoldiersPermanentWheelStaysPermanentAfterASaveAndLoad() {
        Host host = Host.start("WheelSaver");
        ServerPlayer p = host.player();
        ServerLevel level = p.m_284548_();
        Play.spawnBeside(ModEntities.SHADOW_SOLDIER.get(), p, 3, 0);
        // Twenty ticks let the soldier's wheel appear; the first wheel in the list is taken as the
        // soldier's.
        host.tick(20);
        WheelEntity saved = wheels(level).get(0);
        assertTrue(saved.isPermanent());
        // The wheel is saved to a tag, the original removed and a new wheel loaded from the tag
        // and added. After a tick it must still be there, because the permanent flag survived the
        // round trip.
        CompoundTag tag = saved.m_20240_(new CompoundTag());
        saved.m_146870_();
        WheelEntity loaded = ModEntities.WHEEL.get().m_20615_(level);
        loaded.m_20258_(tag);
        level.m_7967_(loaded);
        host.tick(1);
        assertFalse(loaded.m_213877_(), "its owner registered no wheel, yet it stays");
    }

    @Test
    void aHolderUsingTheItemEntersSymbiosisAgainLeavesAndBurnoutRefusesTheGrant() {
        Host host = Host.start("WheelSymbiont");
        ServerPlayer p = host.player();
        // A stack of 2 is used: the first use grants the wheel and uses up one item, which leaves
        // 1.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TELRORA_WHEEL.get(), 2));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertEquals(1, p.m_21205_().m_41613_());
        Zombie zombie = Play.zombieAt(p, p.m_20185_() + 3, p.m_20186_(), p.m_20189_());

        // The second use enters symbiosis with the zombie 3 blocks away as the host, and the third
        // leaves it.
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertTrue(WheelSymbiosis.isParasitizing(p));
        assertSame(zombie, WheelSymbiosis.hostOf(p));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertFalse(WheelSymbiosis.isParasitizing(p));
        assertEquals(1, p.m_21205_().m_41613_(), "a holder's item is not used up");

        // A burnout of 300 takes the wheel away. Messages are drained so that the refusal line is
        // the only new output.
        TechniqueBurnout.start(p, 300);
        assertFalse(WheelHandler.hasWheel(p));
        host.takeMessages();
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertFalse(WheelHandler.hasWheel(p));
        assertEquals(1, p.m_21205_().m_41613_(), "not used up while burnout refuses");
        assertTrue(host.takeMessages().contains("Burnout: the wheel cannot be taken now."));
    }

    @Test
    void endCityTreasureCarriesTheWheelAboutOneChestInTen() {
        Host host = Host.start("WheelLooter");
        var table = host.server().standInLootTable(new ResourceLocation("minecraft", "chests/end_city_treasure"));
        // Seed 7 makes the 1000 rolls repeat exactly. Stack sizes are summed, and a total between
        // 61 and 139 fits a rate of about one chest in ten, around 100 in all.
        RandomSource random = RandomSource.m_216335_(7L);
        int wheels = 0;
        for (int i = 0; i < 1000; i++)
            for (ItemStack s : table.standInRoll(random))
                if (s.m_150930_(ModItems.TELRORA_WHEEL.get())) wheels += s.m_41613_();
        assertTrue(wheels > 60 && wheels < 140, "wheels in 1000 chests: " + wheels);
    }
}
