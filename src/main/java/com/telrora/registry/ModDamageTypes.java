/*
 * Names five damage types under the telrora namespace and builds damage sources for them. Each
 * factory passes its key to build, which looks the key up in the registries of the direct entity's
 * level. If the key is found, the source gets the given direct entity and cause; if not, the
 * factory's own supplier gives a vanilla source instead. isOwned checks a source against the same
 * five keys.
 */
package com.telrora.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public final class ModDamageTypes {

    public static final ResourceKey<DamageType> COUNTER =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("telrora", "counter"));
    public static final ResourceKey<DamageType> SPELL =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("telrora", "spell"));
    public static final ResourceKey<DamageType> TRUE_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("telrora", "true_damage"));
    public static final ResourceKey<DamageType> BLEED =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("telrora", "bleed"));
    public static final ResourceKey<DamageType> LIGHTNING =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("telrora", "lightning"));

    private ModDamageTypes() {}

    /**
     * Source is the direct entity and wielder the cause, so the registry lookup uses source's
     * level, and the fallback is built from source as well, not from wielder.
     */
    public static DamageSource counter(Entity source, Entity wielder) {
        return build(COUNTER, source, wielder, () -> source.m_269291_().m_269264_());
    }

    public static DamageSource spell(Entity dealer) {
        // The dealer is both the direct entity and the cause; trueDamage, bleed and lightning
        // repeat this shape and differ only in key.
        return build(SPELL, dealer, dealer, () -> dealer.m_269291_().m_269104_(dealer, dealer));
    }

    public static DamageSource trueDamage(Entity dealer) {
        return build(TRUE_DAMAGE, dealer, dealer, () -> dealer.m_269291_().m_269104_(dealer, dealer));
    }

    public static DamageSource bleed(Entity dealer) {
        return build(BLEED, dealer, dealer, () -> dealer.m_269291_().m_269104_(dealer, dealer));
    }

    public static DamageSource lightning(Entity dealer) {
        return build(LIGHTNING, dealer, dealer, () -> dealer.m_269291_().m_269104_(dealer, dealer));
    }

    /** Whether the source is one of this mod's damage types. */
    public static boolean isOwned(DamageSource source) {
        // A new key constant added above is not counted here unless it is also added to this
        // chain.
        return source.m_276093_(COUNTER)
                || source.m_276093_(SPELL)
                || source.m_276093_(TRUE_DAMAGE)
                || source.m_276093_(BLEED)
                || source.m_276093_(LIGHTNING);
    }

    /**
     * Falls back to the given vanilla damage source if the key is missing from the registry.
     */
    private static DamageSource build(ResourceKey<DamageType> key, Entity direct, Entity cause,
                                      java.util.function.Supplier<DamageSource> fallback) {
        // Direct must be non-null because its level is read. orElseGet runs the fallback only when
        // the lookup comes back empty, so no vanilla source is built when the key is registered.
        return direct.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_203636_(key)
                .map(holder -> new DamageSource(holder, direct, cause))
                .orElseGet(fallback);
    }
}
