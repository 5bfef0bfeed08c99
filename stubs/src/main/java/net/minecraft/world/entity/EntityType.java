// Stand-in of Minecraft 1.20.1 (not the game): entity type with factory, category and size; vanilla constants the mod names.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.monster.EnderMan> f_20566_ = vanilla("enderman", net.minecraft.world.entity.monster.EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F);
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> f_20548_ = vanilla("arrow", net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<net.minecraft.world.entity.projectile.Snowball> f_20477_ = vanilla("snowball", net.minecraft.world.entity.projectile.Snowball::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<net.minecraft.world.entity.projectile.FireworkRocketEntity> f_20451_ = vanilla("firework_rocket", net.minecraft.world.entity.projectile.FireworkRocketEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    // players are made by the server, not by the type; a null factory makes create() return null
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final int trackingRange;
    private final int updateInterval;
    private String descriptionId; // cached once the type is registered

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, int trackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category, float w, float h) {
        // Every vanilla type here keeps the builder's default tracking range and update interval,
        // whereas Minecraft sets both per type.
        EntityType<T> type = new Builder<>(factory, category).m_20699_(w, h).m_20712_(name);
        net.minecraft.core.registries.BuiltInRegistries.f_256780_.standInRegister(new net.minecraft.resources.ResourceLocation("minecraft", name), type);
        return type;
    }

    /** create(level): a new entity of this type, or null when the stand-in has no class for it. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }
    public float m_20678_() { return dimensions.f_20377_; }
    public float m_20679_() { return dimensions.f_20378_; }
    public int m_20681_() { return trackingRange; }

    public String m_20675_() {
        if (descriptionId == null) {
            net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(this);
            if (key == null) return "entity.unregistered";
            // Unlike Minecraft, slashes in the path are not turned into dots here, and an
            // unregistered type yields entity.unregistered without caching it instead of
            // Minecraft's name ending in unregistered_sadface.
            descriptionId = "entity." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }

    /** toShortString: the registry path. */
    public String m_147048_() {
        net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(this);
        return key == null ? "unregistered" : key.m_135815_();
    }

    public net.minecraft.network.chat.Component m_20676_() {
        return net.minecraft.network.chat.Component.m_237115_(m_20675_());
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private int trackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        public Builder<T> setUpdateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, dimensions, trackingRange, updateInterval);
        }
    }
}
