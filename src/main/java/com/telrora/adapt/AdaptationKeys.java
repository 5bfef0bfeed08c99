/*
 * Builds the string keys that adaptation progress is stored under, and turns stored keys back into
 * chat text. Entity, damage and effect keys are built from live registry ids, while daily, random,
 * unlock and swarm keys are fixed constants. display branches on the key's prefix, using registry
 * names or translation keys, and falls back to the raw id when a lookup fails. An unregistered
 * entity type or effect, or a damage type with no key, becomes a single "...:unknown" key.
 */
package com.telrora.adapt;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Canonical adaptation keys. {@code entity:} and {@code damage:} keys hold registry ids, so
 * display names are looked up from the live registry rather than stored.
 */
public final class AdaptationKeys {

    private AdaptationKeys() {}

    // ── damage taken ─────────────────────────────────────────────────────
    public static String defenseKey(DamageSource source, @Nullable Entity victim) {
        // The victim is ignored, so every hit of the same damage type maps to one key whatever it
        // lands on; for example, a fall gives damage:minecraft:fall, which equals FALL.
        return damageKey(source);
    }

    // ── entity keys ──────────────────────────────────────────────────────
    /** Entity-type key, e.g. {@code entity:minecraft:creeper}. */
    public static String signatureKey(Entity target) { return entityKey(target.m_6095_()); }

    /**
     * Identical to signatureKey: both yield the target's entity-type key, so callers of either get
     * the same string for the same mob.
     */
    public static String attackKey(Entity target) { return entityKey(target.m_6095_()); }

    /** True if the direct entity is a projectile, or the source carries the projectile damage tag. */
    public static boolean isProjectile(DamageSource source, @Nullable Entity attacker, @Nullable Entity body) {
        // A missing attacker, or one that is the same entity as body, never counts as a
        // projectile, even if the source carries the projectile tag.
        if (attacker == null || attacker == body) return false;
        // Either test suffices: a projectile entity counts even on untagged damage, and tagged
        // damage counts even when the direct entity is not a projectile.
        return attacker instanceof Projectile || source.m_269533_(DamageTypeTags.f_268524_);
    }

    // ── daily keys ───────────────────────────────────────────────────────
    public static final String DAILY_MINING  = "daily:mining";
    public static final String DAILY_SPRINT  = "daily:sprint";
    public static final String DAILY_JUMP    = "daily:jump";
    public static final String DAILY_WATER   = "daily:water";
    public static final String DAILY_LAVA    = "daily:lava";
    public static final String DAILY_DARK    = "daily:dark";
    public static final String DAILY_EAT     = "daily:eat";

    public static final String DAILY_ENCHANT = "daily:enchant";

    public static final String DAILY_FISHING = "daily:fishing";

    public static final String DAILY_THROW = "daily:throw";

    public static final String DAILY_CAVE = "daily:cave";

    // ── damage-type keys ─────────────────────────────────────────────────
    public static final String SUFFOCATION = "damage:minecraft:suffocation";
    public static final String IN_WALL     = "damage:minecraft:in_wall";

    /** Burning. */
    public static final String FIRE = "damage:minecraft:on_fire";

    /** Standing in fire. */
    public static final String FIRE_IN = "damage:minecraft:in_fire";

    public static final String LAVA = "damage:minecraft:lava";

    public static final String FREEZE = "damage:minecraft:freeze";
    public static final String LIGHTNING = "damage:minecraft:lightning_bolt";

    public static final String THROWN = "damage:minecraft:thrown";
    public static final String FALL   = "damage:minecraft:fall";

    /** Mob melee attacks. */
    public static final String MELEE  = "damage:minecraft:mob_attack";
    public static final String ARROW  = "damage:minecraft:arrow";
    public static final String DOOM_ARROW = "damage:revelationfix:doom_arrow";

    /** Blasts. */
    public static final String EXPLOSION = "damage:minecraft:explosion";

    /** Player-caused blasts. */
    public static final String PLAYER_EXPLOSION = "damage:minecraft:player_explosion";
    public static final String DROWN   = "damage:minecraft:drown";

    /** The shared "swarm" key. */
    public static final String SWARM = "swarm";

    /**
     * This is an entity key, not a damage key, so it matches what entityKey produces for that mob.
     */
    public static final String SPACE = "entity:minecraft:enderman";

    public static final String FLYING_PHANTOM= "entity:minecraft:phantom";

    /** Skeleton archer. */
    public static final String BOW_SKELETON  = "entity:minecraft:skeleton";

    /** Prefix for mob-effect keys. */
    public static final String EFFECT_PREFIX  = "effect:";

    // ── random keys ───────────────────────────────────────────────────────
    public static final String RANDOM_PREFIX  = "random:";
    public static final String RANDOM_BLEEDING= "random:bleeding";

    // ── unlock keys ──────────────────────────────────────────────────────
    /** {@code unlock:<id>}. */
    public static final String UNLOCK_PREFIX = "unlock:";
    public static final String SLASH_UNLOCK = UNLOCK_PREFIX + "slash";

    public static String effectKey(MobEffect effect) {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        // Any effect missing from the registry yields effect:unknown, so all such effects share
        // one key.
        return EFFECT_PREFIX + (id == null ? "unknown" : id.toString());
    }

    // ── keys ─────────────────────────────────────────────────────────────

    private static String entityKey(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return "entity:" + (id == null ? "unknown" : id.toString());
    }

    private static String damageKey(DamageSource source) {
        // Reads the damage type's registry key, and a type held without a key becomes
        // damage:unknown; for example, drowning gives damage:minecraft:drown, which equals DROWN.
        String id = source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().toString()).orElse("unknown");
        return "damage:" + id;
    }

    // ── display ──────────────────────────────────────────────────────────

    /** Translation key for a track's name. */
    public static String trackNameKey(Track track) {
        // Lower-cases the track's name with Locale.ROOT, so the key is the same under every system
        // locale.
        return "telrora.track." + track.name().toLowerCase(Locale.ROOT);
    }

    /** Display text for any stored key. */
    public static Component display(@Nullable String key) {
        // A null key shows as a literal question mark instead of failing.
        if (key == null) return Component.m_237113_("?");
        if (key.startsWith("entity:")) {
            // Strips the seven-character entity: prefix, and an id that does not parse leaves the
            // name to the raw-text fallback below.
            ResourceLocation id = ResourceLocation.m_135820_(key.substring(7));
            // The entity registry is defaulted (pig), so an unknown id is checked with containsKey.
            EntityType<?> type = id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id) ? null
                    : ForgeRegistries.ENTITY_TYPES.getValue(id);
            // For example, entity:minecraft:zombie shows the registered type's name, while an
            // unregistered id shows the text after the prefix.
            return type != null ? type.m_20676_() : Component.m_237113_(key.substring(7));
        }
        if (key.startsWith("damage:")) {
            String id = key.substring("damage:".length());
            // Vanilla damage types have lang keys; others fall back to the raw id.
            if (id.startsWith("minecraft:"))
                return Component.m_237115_("telrora.damage." + id.substring("minecraft:".length()));
            // The raw id is the fallback text. Example: "damage:revelationfix:doom_arrow" looks up
            // "telrora.damage.mod.revelationfix.doom_arrow".
            return Component.m_264568_("telrora.damage.mod." + id.replace(':', '.'), id);
        }
        // Daily, random and unlock keys each map to a translation key in their own namespace; for
        // example, daily:sprint becomes telrora.daily.sprint.
        if (key.startsWith("daily:"))
            return Component.m_237115_("telrora.daily." + key.substring("daily:".length()));
        if (key.startsWith(RANDOM_PREFIX))
            return Component.m_237115_("telrora.random." + key.substring(RANDOM_PREFIX.length()));
        if (key.startsWith(UNLOCK_PREFIX))
            return Component.m_237115_("telrora.unlock.key." + key.substring(UNLOCK_PREFIX.length()));
        // Matched by equality, because swarm has no prefix.
        if (key.equals(SWARM)) return Component.m_237115_("telrora.defense.swarm");
        if (key.startsWith(EFFECT_PREFIX)) {
            ResourceLocation id = ResourceLocation.m_135820_(key.substring(EFFECT_PREFIX.length()));
            // Unlike the entity branch, a parsed effect id goes straight to getValue, and when
            // that gives null the text after effect: is shown.
            MobEffect eff = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
            return eff != null
                    ? Component.m_237115_(eff.m_19481_())
                    : Component.m_237113_(key.substring(EFFECT_PREFIX.length()));
        }
        // A key with no recognised prefix is shown as it is.
        return Component.m_237113_(key);
    }
}
