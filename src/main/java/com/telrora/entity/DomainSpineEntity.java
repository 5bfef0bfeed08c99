/*
 * Keeps an animated entity fixed at an anchor point and turns it each tick to face its owner
 * horizontally. The owner is tracked three ways: a cached reference, a synced entity id and a UUID
 * saved to NBT. getOwner tries them in that order, and a successful UUID lookup refreshes the
 * other two through setOwner. On the server the spine is discarded once the owner has been
 * missing, removed or in another level for more than ORPHAN_TIMEOUT consecutive ticks. Clients get
 * the owner id in the spawn packet and take the anchor from the spawn position.
 */
package com.telrora.entity;

import com.telrora.registry.ModEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** A spine pinned to a fixed anchor that keeps facing its owner. */
public class DomainSpineEntity extends Entity implements GeoEntity {

    /**
     * Synced owner entity id; 0 is the unset default from m_8097_ and makes getOwner skip the id
     * lookup.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(DomainSpineEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Allowed run of ticks without a valid owner; at 20 ticks per second, 200 is 10 seconds.
     */
    private static final int ORPHAN_TIMEOUT = 200;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The only owner field written to NBT, so after loading, the server finds the owner again
     * through this UUID.
     */
    @Nullable private UUID ownerUUID;
    @Nullable private LivingEntity cachedOwner;

    private int orphanTicks;
    /**
     * Starts at the origin for the level-only constructor; NBT loading or the client spawn packet
     * overwrites it.
     */
    private Vec3 anchor = Vec3.f_82478_;

    public DomainSpineEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public DomainSpineEntity(LivingEntity owner, Vec3 anchor) {
        this(ModEntities.DOMAIN_SPINE.get(), owner.m_9236_());
        setOwner(owner);
        this.anchor = anchor;
        // Positioning must come before faceOwner, which reads the spine's own coordinates to
        // compute the angle.
        m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 0f, 0f);
        faceOwner(owner);
    }

    public void setOwner(LivingEntity owner) {
        this.ownerUUID = owner.m_20148_();
        this.cachedOwner = owner;
        this.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
    }

    @Nullable
    public LivingEntity getOwner() {
        // Reuses the cached owner while it passes the m_213877_ check.
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;

        int id = this.f_19804_.m_135370_(DATA_OWNER);
        // The id is resolved in this entity's level, so it only finds an owner in the same level.
        if (id != 0) {
            Entity resolved = m_9236_().m_6815_(id);
            if (resolved instanceof LivingEntity living && !living.m_213877_()) {
                cachedOwner = living;
                return living;
            }
        }
        // UUID lookup needs a ServerLevel, so only the server reaches this step; setOwner then
        // also rewrites the synced id for clients.
        if (ownerUUID != null && m_9236_() instanceof ServerLevel server) {
            Entity resolved = server.m_8791_(ownerUUID);
            if (resolved instanceof LivingEntity living) {
                setOwner(living);
                return living;
            }
        }
        // Falls back to the cached reference even if it failed the m_213877_ check, so callers can
        // get that entity or null; m_8119_ repeats the check before resetting the orphan count.
        return cachedOwner;
    }

    /** Turns the spine horizontally toward the owner. */
    private void faceOwner(LivingEntity owner) {
        double dx = owner.m_20185_() - m_20185_();
        double dz = owner.m_20189_() - m_20189_();
        // Skips when the horizontal distance is under 0.01 blocks (1.0E-4 squared), where the
        // angle from atan2 would be meaningless.
        if (dx * dx + dz * dz < 1.0E-4) return;
        // atan2(-dx, dz) gives yaw with 0 facing +Z: an owner at dx = 1, dz = 0 gives atan2(-1, 0)
        // = -90 degrees.
        m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Stay pinned to the anchor with no motion.
        m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        m_20256_(Vec3.f_82478_);

        // Facing runs on both sides, before the client returns early below.
        LivingEntity owner = getOwner();
        if (owner != null) faceOwner(owner);

        // Everything after this is server-only, so the orphan counter advances only on the server.
        if (m_9236_().f_46443_) return;

        // Any tick with a valid owner resets the counter; with the pre-increment, the 201st
        // consecutive bad tick is the first to exceed 200 and discards the spine.
        if (owner == null || owner.m_213877_() || owner.m_9236_() != this.m_9236_()) {
            if (++orphanTicks > ORPHAN_TIMEOUT) m_146870_();
        } else {
            orphanTicks = 0;
        }
    }

    /** Cannot be picked or collided with. */
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_5829_() { return false; }

    /** Enlarged culling box covering the full spine. */
    @NotNull
    @Override
    public AABB m_6921_() {
        // The box is 10 blocks wide and 16 tall, running from 1.5 below to 14.5 above the entity's
        // Y.
        return new AABB(m_20185_() - 5, m_20186_() - 1.5, m_20189_() - 5,
                m_20185_() + 5, m_20186_() + 14.5, m_20189_() + 5);
    }

    /** Renders within 128 blocks. */
    @Override
    public boolean m_6783_(double distSqr) {
        // Compares squared distance, so no square root is needed; 128 squared is 16384.
        return distSqr < 128.0 * 128.0;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, 0);
    }

    @Override
    protected void m_7378_(@NotNull CompoundTag tag) {
        // Only anchor_x is checked; y and z are read on the assumption that m_7380_ wrote all
        // three together.
        if (tag.m_128403_("owner")) this.ownerUUID = tag.m_128342_("owner");
        if (tag.m_128441_("anchor_x")) {
            this.anchor = new Vec3(tag.m_128459_("anchor_x"), tag.m_128459_("anchor_y"),
                    tag.m_128459_("anchor_z"));
        }
    }

    @Override
    protected void m_7380_(@NotNull CompoundTag tag) {
        // The owner is written only when known, while the anchor is always written.
        if (this.ownerUUID != null) tag.m_128362_("owner", this.ownerUUID);
        tag.m_128347_("anchor_x", anchor.f_82479_);
        tag.m_128347_("anchor_y", anchor.f_82480_);
        tag.m_128347_("anchor_z", anchor.f_82481_);
    }

    @NotNull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The owner's id rides in the spawn packet's data field, with 0 meaning none.
        Entity owner = getOwner();
        return new ClientboundAddEntityPacket(this, owner == null ? 0 : owner.m_19879_());
    }

    @Override
    public void m_141965_(@NotNull ClientboundAddEntityPacket packet) {
        super.m_141965_(packet);
        // The anchor is not synced; the spawn packet's position is where the server pinned it.
        this.anchor = m_20182_();
        // If the owner is not loaded on the client yet, nothing is set here, and getOwner later
        // falls back to the synced id.
        Entity owner = m_9236_().m_6815_(packet.m_131509_());
        if (owner instanceof LivingEntity living) {
            setOwner(living);
            faceOwner(living);
        }
    }

    /**
     * Registers no animation controllers; the cache is returned for GeoEntity.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
