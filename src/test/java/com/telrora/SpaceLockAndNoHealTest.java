/*
 * Tests two holds on a mob: an attack-adapted enderman pinned at its point for a limited time, and
 * marks cracked by analyzing a zombie that heals or teleports. heldAt is the shared probe: it
 * moves the mob off its point, gives it speed, ticks once and checks that it was put back with no
 * motion. hitUntilFired raises zombie attack to 450 and repeats hits until AnalyzeData reports one
 * of the wanted kinds. Each test starts its own Host with a wheel holder that has no effects.
 */
package com.telrora;

import static org.junit.jupiter.api.Assertions.*;

import com.telrora.adapt.AnalyzeData;

import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class SpaceLockAndNoHealTest {

    /** Pushes the mob 3 blocks away with some speed, ticks once and tells whether it is back at {@code at}. */
    private static boolean heldAt(Host host, LivingEntity e, Vec3 at) {
        // The mob is moved 3 blocks along +x with speed of 0.5 on x and z. Only a lock can bring
        // it back to the exact point in one tick.
        e.m_6034_(at.f_82479_ + 3, at.f_82480_, at.f_82481_);
        e.m_20256_(new Vec3(0.5, 0, 0.5));
        host.tick(1);
        // Both the squared distance and the squared speed must be below 1e-6; that is, within
        // 0.001 blocks and 0.001 blocks per tick.
        return e.m_20182_().m_82557_(at) < 1e-6 && e.m_20184_().m_82556_() < 1e-6;
    }

    @Test
    void aFullyAttackAdaptedHitHoldsTheEndermanAtItsPointUntilTheLockRunsOut() {
        Host host = Host.start("SpaceLocker");
        ServerPlayer p = Play.wheelHolderWithoutEffects(host);
        EnderMan e = Play.spawnBeside(EntityType.f_20566_, p, 2, 0);
        p.standInAttack(e);
        // Before the adaptation the hit holds nothing, so the later hold comes from the 100 attack
        // setting.
        assertFalse(heldAt(host, e, e.m_20182_()));

        host.command("/telrora set attack enderman 100");
        Vec3 at = e.m_20182_();
        // The same field is zeroed before every repeat hit in hitUntilFired as well.
        e.f_19802_ = 0;
        p.standInAttack(e);
        assertTrue(heldAt(host, e, at));
        // Counting the tick inside each heldAt call, the mob is still held 32 ticks after the hit
        // but free 43 ticks after it. So the lock runs out between those two.
        host.tick(30);
        assertTrue(heldAt(host, e, at));
        host.tick(10);
        assertFalse(heldAt(host, e, at));
    }

    private static Zombie bigZombie(ServerPlayer p, float health) {
        Zombie z = Play.zombieBeside(p, 2, 0);
        // Max health 1000 leaves room for the zombie to heal above 500 and keeps it alive through
        // up to ten repeat hits.
        z.m_21051_(Attributes.f_22276_).m_22100_(1000);
        z.m_21153_(health);
        return z;
    }

    /** Hits the analyzed zombie (at 450%: eight sure draws on the next hit, below the 500% strike) until one of the kinds fires. */
    private static List<String> hitUntilFired(Host host, ServerPlayer p, Zombie z, String... kinds) {
        // The loop starts with an empty list and stops once any wanted kind appears, or after ten
        // hits. The last list is returned either way, so the caller's assertion reports what did
        // fire.
        host.command("/telrora set attack zombie 450");
        List<String> fired = List.of();
        for (int i = 0; i < 10 && Arrays.stream(kinds).noneMatch(fired::contains); i++) {
            z.f_19802_ = 0;
            p.standInAttack(z);
            fired = AnalyzeData.of(p).fired("minecraft:zombie");
        }
        return fired;
    }

    @Test
    void analyzingAMobThatHealsCracksNoHealAndItsHealIsRefusedWhileMarked() {
        Host host = Host.start("HealBreaker");
        ServerPlayer p = Play.wheelHolderWithoutEffects(host);
        Zombie z = bigZombie(p, 500);
        // The first hit comes before any adaptation. The heal of 100 that follows lifts health
        // above 500, so the analysis has seen this zombie heal.
        p.standInAttack(z);
        z.m_5634_(100);
        assertTrue(z.m_21223_() > 500);

        List<String> fired = hitUntilFired(host, p, z, "NO_HEAL");
        assertTrue(fired.contains("NO_HEAL"), fired.toString());
        float hp = z.m_21223_();
        // While marked, a heal of 20 leaves health unchanged.
        z.m_5634_(20);
        assertEquals(hp, z.m_21223_());

        // After 160 ticks the mark has lapsed and the same heal raises health again.
        host.tick(160);
        hp = z.m_21223_();
        z.m_5634_(20);
        assertTrue(z.m_21223_() > hp);
    }

    @Test
    void analyzingAMobThatTeleportsCracksALockThatHoldsIt() {
        Host host = Host.start("LockBreaker");
        ServerPlayer p = Play.wheelHolderWithoutEffects(host);
        Zombie z = bigZombie(p, 1000);
        p.standInAttack(z);
        // The zombie is teleported 12 blocks along x after the first hit, so the analysis has seen
        // it teleport; the lock point is taken after the move.
        z.m_6021_(z.m_20185_() + 12, z.m_20186_(), z.m_20189_());
        Vec3 at = z.m_20182_();

        List<String> fired = hitUntilFired(host, p, z, "LOCK_MOVE", "LOCK_TELEPORT");
        assertTrue(fired.contains("LOCK_MOVE") || fired.contains("LOCK_TELEPORT"), fired.toString());
        assertTrue(heldAt(host, z, at));
    }
}
