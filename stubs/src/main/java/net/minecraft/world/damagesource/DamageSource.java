// Stand-in of Minecraft 1.20.1 (not the game): a damage source (type holder, direct and causing entity, position).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 position;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, null, position); }

    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    private DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing, @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = direct;
        this.causingEntity = causing;
        this.position = position;
    }

    /** getEntity: the causing entity (the shooter for a projectile). */
    @Nullable public Entity m_7639_() { return causingEntity; }
    /** getDirectEntity */
    @Nullable public Entity m_7640_() { return directEntity; }
    /** getMsgId */
    public String m_19385_() { return type.m_203334_().msgId(); }
    /** getSourcePosition */
    @Nullable
    public Vec3 m_7270_() {
        if (position != null) return position;
        return directEntity != null ? directEntity.m_20182_() : null;
    }
    /** type */
    public DamageType m_269415_() { return type.m_203334_(); }
    /** typeHolder */
    public Holder<DamageType> m_269150_() { return type; }
    /** is(TagKey) */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }
    /** is(ResourceKey) */
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }

    @Override
    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
