/*
 * Registers five entity types under telrora and supplies attributes for SHADOW_SOLDIER, the only
 * MONSTER-category type. Each builder receives a constructor reference and a category, and its
 * name is the full id string. register attaches both the deferred register and the attribute
 * listener to the same bus, and onAttributes then puts ShadowSoldier's built attributes for
 * SHADOW_SOLDIER.
 */
package com.telrora.registry;

import com.telrora.entity.WheelEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "telrora");

    /**
     * The final string is the full id, e.g. "telrora:wheel", matching the name given to register.
     */
    public static final RegistryObject<EntityType<WheelEntity>> WHEEL = ENTITIES.register("wheel",
            () -> EntityType.Builder.<WheelEntity>m_20704_(WheelEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.5F)
                    .m_20702_(10)
                    .m_20712_(new ResourceLocation("telrora", "wheel").toString()));

    public static final RegistryObject<EntityType<com.telrora.entity.SlashProjectile>> SLASH = ENTITIES.register("slash",
            () -> EntityType.Builder.<com.telrora.entity.SlashProjectile>m_20704_(com.telrora.entity.SlashProjectile::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F)
                    .setUpdateInterval(1)
                    .m_20702_(8)
                    .m_20712_(new ResourceLocation("telrora", "slash").toString()));

    public static final RegistryObject<EntityType<com.telrora.entity.WorldSlashProjectile>> WORLD_SLASH = ENTITIES.register("world_slash",
            () -> EntityType.Builder.<com.telrora.entity.WorldSlashProjectile>m_20704_(com.telrora.entity.WorldSlashProjectile::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .setUpdateInterval(1)
                    .m_20702_(16)
                    .m_20712_(new ResourceLocation("telrora", "world_slash").toString()));

    public static final RegistryObject<EntityType<com.telrora.entity.DomainSpineEntity>> DOMAIN_SPINE = ENTITIES.register("domain_spine",
            () -> EntityType.Builder.<com.telrora.entity.DomainSpineEntity>m_20704_(com.telrora.entity.DomainSpineEntity::new, MobCategory.MISC)
                    .m_20699_(4.0F, 4.0F)
                    .setUpdateInterval(1)
                    .m_20702_(16)
                    .m_20712_(new ResourceLocation("telrora", "domain_spine").toString()));

    private ModEntities() {}

    /**
     * Although declared after the private constructor, it is still initialised in text order with
     * the other static fields, and it is the only type that onAttributes gives attributes.
     */
    public static final RegistryObject<EntityType<com.telrora.entity.ShadowSoldier>> SHADOW_SOLDIER =
            ENTITIES.register("shadow_soldier",
                    () -> EntityType.Builder.<com.telrora.entity.ShadowSoldier>m_20704_(
                            com.telrora.entity.ShadowSoldier::new, MobCategory.MONSTER)
                            .m_20699_(0.6F, 1.8F)
                            .m_20702_(10)
                            .m_20712_(new ResourceLocation("telrora", "shadow_soldier").toString()));

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        // The bus passed in must be the one where EntityAttributeCreationEvent is posted, or
        // onAttributes never runs.
        bus.addListener(ModEntities::onAttributes);
    }

    private static void onAttributes(net.minecraftforge.event.entity.EntityAttributeCreationEvent event) {
        // SHADOW_SOLDIER.get() needs the entity type already registered, which holds by the time
        // this event is posted.
        event.put(SHADOW_SOLDIER.get(), com.telrora.entity.ShadowSoldier.createAttributes().m_22265_());
    }
}
