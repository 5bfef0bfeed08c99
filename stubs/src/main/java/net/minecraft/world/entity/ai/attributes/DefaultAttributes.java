// Stand-in of Minecraft 1.20.1 (not the game): base attribute values per entity type (vanilla + put by the mod's event).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.ForgeMod;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> PUT = new HashMap<>();
    private static Map<EntityType<?>, AttributeSupplier> vanilla;

    /** LivingEntity.createLivingAttributes with Forge's additions the mod uses. */
    public static AttributeSupplier.Builder standInLiving() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_)
                .m_22266_(ForgeMod.ENTITY_GRAVITY.get()).m_22266_(ForgeMod.STEP_HEIGHT_ADDITION.get());
    }

    /** Monster.createMonsterAttributes. */
    public static AttributeSupplier.Builder standInMonster() {
        return Mob.m_21552_().m_22266_(Attributes.f_22281_);
    }

    private static synchronized Map<EntityType<?>, AttributeSupplier> vanilla() {
        if (vanilla == null) {
            vanilla = new HashMap<>();
            vanilla.put(EntityType.f_20532_, standInLiving().m_22268_(Attributes.f_22281_, 1.0D)
                    .m_22268_(Attributes.f_22279_, 0.1D).m_22266_(Attributes.f_22283_).m_22265_());
            vanilla.put(EntityType.f_20501_, standInMonster().m_22268_(Attributes.f_22277_, 35.0D)
                    .m_22268_(Attributes.f_22279_, 0.23D).m_22268_(Attributes.f_22281_, 3.0D)
                    .m_22268_(Attributes.f_22284_, 2.0D).m_22265_());
            vanilla.put(EntityType.f_20566_, standInMonster().m_22268_(Attributes.f_22276_, 40.0D)
                    .m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22281_, 7.0D).m_22265_());
        }
        return vanilla;
    }

    /** getSupplier: the type's supplier; a type nobody gave attributes gets plain mob attributes. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = PUT.get(type);
        if (s == null) s = vanilla().get(type);
        return s != null ? s : Mob.m_21552_().m_22265_();
    }

    public static boolean m_22301_(EntityType<?> type) {
        return PUT.containsKey(type) || vanilla().containsKey(type);
    }

    /** The map EntityAttributeCreationEvent is built on (its put entries become the types' suppliers). */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> standInModded() { return PUT; }
}
