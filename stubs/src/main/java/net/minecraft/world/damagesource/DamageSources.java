// Stand-in of Minecraft 1.20.1 (not the game): damage source factories over the damage-type registry.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess access) {
        this.damageTypes = access.m_175515_(Registries.f_268580_);
    }

    /**
     * Builds a new DamageSource on every call, even for the kinds with no entity, such as generic
     * and fall; the game builds those once in the DamageSources constructor and returns the same
     * instance each time.
     */
    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(damageTypes.m_246971_(key), direct, causing);
    }

    /** generic */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC, null, null); }
    /** magic */
    public DamageSource m_269425_() { return source(DamageTypes.MAGIC, null, null); }
    /** indirectMagic(direct, cause) */
    public DamageSource m_269104_(Entity direct, @Nullable Entity cause) { return source(DamageTypes.INDIRECT_MAGIC, direct, cause); }
    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
    /** playerAttack */
    public DamageSource m_269075_(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    /** fall */
    public DamageSource m_268989_() { return source(DamageTypes.FALL, null, null); }
    /** drown */
    public DamageSource m_269063_() { return source(DamageTypes.f_268722_, null, null); }
    /** arrow(arrow, shooter) */
    public DamageSource arrow(Entity arrow, @Nullable Entity shooter) { return source(DamageTypes.ARROW, arrow, shooter); }
    /** lightningBolt (B1's LightningBolt uses it) */
    public DamageSource m_269548_() {
        return source(ResourceKey.m_135785_(Registries.f_268580_, new net.minecraft.resources.ResourceLocation("minecraft", "lightning_bolt")), null, null);
    }
}
