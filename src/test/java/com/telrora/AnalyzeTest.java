/*
 * JUnit scenarios check how punching a creature with enough maximum health builds an analysis
 * record for its entity type in AnalyzeData. The record covers narrated scan lines, traits tagged
 * from how hits land, and cracks with matching buffs drawn from 50 percent attack progress.
 * Records are keyed by the entity id string, and the /telrora status command lists them.
 */
package com.telrora;

import static com.telrora.Play.said;
import static org.junit.jupiter.api.Assertions.*;

import com.telrora.adapt.AnalyzeData;
import com.telrora.adapt.AnalyzeTag;
import com.telrora.skill.CrackPool;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

class AnalyzeTest {
    static final String ZOMBIE = "minecraft:zombie";

    /**
     * Maximum health is raised before health is set, since health cannot go above the current
     * maximum.
     */
    static Zombie bigZombie(ServerPlayer p, double dx, double maxHealth) {
        Zombie z = Play.zombieBeside(p, dx, 0);
        z.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        z.m_21153_((float) maxHealth);
        return z;
    }

    static void punch(ServerPlayer p, Zombie z) {
        // f_19802_ is zeroed so that punches given back to back without ticking all register.
        z.f_19802_ = 0;
        p.standInAttack(z);
    }

    /**
     * A 200-health zombie is analyzed on the first punch. Narration unfolds over the next 30 and
     * 20 ticks, and the high health tag lands in the player's record.
     */
    @Test
    void hittingABigMobNarratesTagsItAndStatusShowsIt() {
        Host host = Host.start("Analyst");
        ServerPlayer p = AdaptationTest.withWheel(host);
        Zombie z = bigZombie(p, 2, 200);
        punch(p, z);
        List<String> said = host.takeMessages();
        assertTrue(said(said, "Analyzing "), said.toString());
        assertTrue(said(said, "Scanning target..."), said.toString());
        host.tick(30);
        said = host.takeMessages();
        assertTrue(said(said, "Health 200, armor 2, attack"), said.toString());
        assertTrue(said(said, "Dossier: "), said.toString());
        host.tick(20);
        assertTrue(said(host.takeMessages(), "Traits: "));
        assertTrue(AnalyzeData.of(p).hasTag(ZOMBIE, AnalyzeTag.HIGH_HP));

        host.command("/telrora");
        said = host.takeMessages();
        assertTrue(said(said, "Analyzed: "), said.toString());
        assertTrue(said(said, "[High health·Immune to debuffs] cracks: —"), said.toString());

        // With attack progress at 100 percent, the next punch announces a crack, and the status
        // line no longer shows a dash for cracks.
        host.command("/telrora set attack zombie 100");
        punch(p, z);
        assertTrue(said(host.takeMessages(), "Weakness found: "));
        host.command("/telrora");
        said = host.takeMessages();
        assertFalse(said(said, "cracks: —"), said.toString());
    }

    @Test
    void swingsTagDodgeHealLockAndTeleportAndWeakTargetsLoseTheRecord() {
        Host host = Host.start("AnalystTags");
        ServerPlayer p = AdaptationTest.withWheel(host);
        p.m_21051_(Attributes.f_22281_).m_22100_(10);
        Zombie z = bigZombie(p, 2, 200);
        // The zombie has 15 armour and the player 10 attack, which sets up the dodge and high
        // armour tags.
        z.m_21051_(Attributes.f_22284_).m_22100_(15);
        AnalyzeData data = AnalyzeData.of(p);
        // Three punches at full health do not yet tag dodge; the fourth does.
        for (int i = 0; i < 3; i++) {
            punch(p, z);
            z.m_21153_(200);
        }
        assertFalse(data.hasTag(ZOMBIE, AnalyzeTag.DODGE));
        punch(p, z);
        assertTrue(data.hasTag(ZOMBIE, AnalyzeTag.DODGE));
        assertTrue(data.hasTag(ZOMBIE, AnalyzeTag.HIGH_ARMOR));
        assertFalse(data.hasTag(ZOMBIE, AnalyzeTag.FAST_HEAL));

        // From 150 health, the next punch records lastHp and lastDamage. Health then drops by only
        // 30 percent of that hit before the next punch, which tags LOCK_BLOOD, not FAST_HEAL.
        z.m_21153_(150);
        punch(p, z);
        float hit = data.lastDamage(ZOMBIE);
        z.m_21153_(data.lastHp(ZOMBIE) - hit * 0.3f);
        punch(p, z);
        assertTrue(data.hasTag(ZOMBIE, AnalyzeTag.LOCK_BLOOD));
        assertFalse(data.hasTag(ZOMBIE, AnalyzeTag.FAST_HEAL));
        // Health raised back to 200, above the recorded value, tags FAST_HEAL.
        z.m_21153_(200);
        punch(p, z);
        assertTrue(data.hasTag(ZOMBIE, AnalyzeTag.FAST_HEAL));
        assertFalse(data.hasTag(ZOMBIE, AnalyzeTag.TELEPORT));
        // Moving the zombie 6 blocks along x between punches tags TELEPORT.
        z.m_6021_(z.m_20185_() + 6, z.m_20186_(), z.m_20189_());
        punch(p, z);
        assertTrue(data.hasTag(ZOMBIE, AnalyzeTag.TELEPORT));

        // At 50 maximum health the zombie no longer qualifies, and punching it wipes its type's
        // record, leaving status with nothing to list.
        z.m_21051_(Attributes.f_22276_).m_22100_(50);
        z.m_21153_(50);
        punch(p, z);
        host.takeMessages();
        host.command("/telrora");
        List<String> said = host.takeMessages();
        assertTrue(said(said, "No creatures analyzed yet."), said.toString());
    }

    @Test
    void narrationComesOncePerTargetAndReportsAResistedHit() {
        Host host = Host.start("AnalystOnce");
        ServerPlayer p = AdaptationTest.withWheel(host);
        Zombie z = bigZombie(p, 2, 150);
        punch(p, z);
        // Restoring full health right after the punch makes the 30-tick report call the hit
        // resisted.
        z.m_21153_(150);
        host.tick(30);
        List<String> said = host.takeMessages();
        assertTrue(said(said, "The target resisted the hit."), said.toString());
        host.tick(20);
        host.takeMessages();
        // Narration is per creature, not per type. This same zombie stays silent, a new one at 150
        // health is announced, and one at 99 is not.
        punch(p, z);
        host.tick(50);
        assertFalse(said(host.takeMessages(), "Analyzing "));
        punch(p, bigZombie(p, -2, 150));
        assertTrue(said(host.takeMessages(), "Analyzing "));
        punch(p, bigZombie(p, 3, 99));
        assertFalse(said(host.takeMessages(), "Analyzing "));
    }

    @Test
    void cracksAreDrawnFromFiftyPercentAndFireWithTheirBuffOnLaterHits() {
        Host host = Host.start("AnalystCracks");
        ServerPlayer p = AdaptationTest.withWheel(host);
        Zombie z = bigZombie(p, 2, 300);
        AnalyzeData data = AnalyzeData.of(p);
        host.command("/telrora set attack zombie 49");
        punch(p, z);
        // At 49 percent, a punch draws no crack.
        assertTrue(data.cracks(ZOMBIE).isEmpty());

        host.command("/telrora set attack zombie 100");
        punch(p, z);
        // At 100 percent, one crack is drawn together with one buff.
        assertEquals(1, data.cracks(ZOMBIE).size());
        assertEquals(1, data.buffs(ZOMBIE).size());
        // Cracks are stored by enum name, so valueOf maps the entry back to its kind.
        CrackPool.Kind kind = CrackPool.Kind.valueOf(data.cracks(ZOMBIE).get(0));

        z.m_21153_(300);
        punch(p, z);
        // The next punch fires the crack: its cooldown is set, and the buff, stored as a resource
        // id, is on the player.
        assertTrue(data.cooldownUntil(kind.id()) > 0, kind.toString());
        assertNotNull(p.m_21124_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(data.buffs(ZOMBIE).get(0)))));
    }
}
