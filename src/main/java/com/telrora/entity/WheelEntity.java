/*
 * Keeps a wheel entity riding its owner, plays a GeckoLib spin animation and a sound when spun,
 * and removes the wheel under several conditions. The owner is held three ways: a saved UUID, a
 * cached reference, and an entity ID in synced data. getOwner tries these in order, and the mount
 * target is tried before the UUID. The server-side m_8119_ checks the WheelHandler registration,
 * counts orphan ticks, keeps the wheel on its owner or parks it beside a portal, removes
 * duplicates and counts the spin timer down. The synced spin timer drives spinPredicate, so
 * clients animate while it is above zero.
 */
package com.telrora.entity;

import com.telrora.handler.WheelHandler;
import com.telrora.registry.ModEntities;
import com.telrora.registry.ModSounds;

import java.util.Objects;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 影轮实体: 骑乘于拥有者并随其移动, 转动时播放动画与音效.
 *
 * <p>非永久影轮仅在拥有者于 {@link WheelHandler} 中登记了影轮时存在, 否则自行消失;
 * 失去拥有者超过 {@link #ORPHAN_TIMEOUT} tick 后同样消失.
 */
public class WheelEntity extends Entity implements GeoEntity {

    /**
     * Synced values: the spin countdown in ticks, the owner's entity ID (0 means none set) and the
     * permanent flag. m_8097_ registers their defaults.
     */
    private static final EntityDataAccessor<Integer> DATA_SPIN = SynchedEntityData.m_135353_(WheelEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData.m_135353_(WheelEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_PERMANENT = SynchedEntityData.m_135353_(WheelEntity.class, EntityDataSerializers.f_135035_);

    private static final RawAnimation SPIN = RawAnimation.begin().thenPlay("misc.spin");
    /**
     * spin() sets the countdown to this value, and each server tick lowers it by one, so the
     * animation plays for about 20 ticks.
     */
    private static final int SPIN_DURATION = 20;

    /** 无拥有者的影轮 200 tick (10s) 后自行消失 */
    private static final int ORPHAN_TIMEOUT = 200;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The UUID is written to the tag under "owner". cachedOwner is only a runtime shortcut and is
     * not saved.
     */
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private LivingEntity cachedOwner;

    /**
     * Counts consecutive server ticks without a live owner. It is reset to 0 on every tick that
     * finds one.
     */
    private int orphanTicks;

    /**
     * Leaves the owner unset, so a non-permanent wheel is discarded on its first server tick
     * unless m_7378_ restores ownerUUID before that.
     */
    public WheelEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** 创建非永久影轮 */
    public WheelEntity(LivingEntity owner) {
        this(owner, false);
    }

    /**
     * 创建影轮并骑乘于拥有者.
     *
     * @param persistent true = 不依赖拥有者的影轮登记而存在;
     *                   false = 拥有者未登记影轮时自行消失
     */
    public WheelEntity(LivingEntity owner, boolean persistent) {
        // Permanent and owner are written before m_7998_, so the synced ID and UUID are in place
        // when the wheel is placed at the owner and mounted.
        this(ModEntities.WHEEL.get(), owner.m_9236_());
        setPermanent(persistent);
        setOwner(owner);
        m_146884_(owner.m_20182_());
        m_7998_(owner, true);
    }

    public boolean m_6000_(double x, double y, double z) {
        return true;
    }

    @Override
    public double m_6049_() {
        return 0.5;
    }

    @Nullable
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    /**
     * Compares by UUID only, so it still matches if a different entity object carries the owner's
     * UUID. It is false when either side is null.
     */
    public boolean isOwnedBy(@Nullable Entity entity) {
        return entity != null && ownerUUID != null && ownerUUID.equals(entity.m_20148_());
    }

    /**
     * The synced countdown keeps spinPredicate returning the animation on clients for its whole
     * duration. The triggered "Spin"/"misc.spin" pair matches the controller registered in
     * registerControllers.
     */
    public void spin() {
        f_19804_.m_135381_(DATA_SPIN, SPIN_DURATION);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.WHEEL.get(), SoundSource.PLAYERS, 6, 1);
        triggerAnim("Spin", "misc.spin");
    }

    public void setOwner(@Nullable LivingEntity owner) {
        // A null owner leaves the existing UUID, cache and synced ID unchanged rather than
        // clearing them.
        if (owner == null) {
            return;
        }

        ownerUUID = owner.m_20148_();
        cachedOwner = owner;
        f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
    }

    /** 依次从缓存、同步的实体 ID、骑乘目标与 UUID 解析拥有者 */
    @Nullable
    public LivingEntity getOwner() {
        // A removed cached owner is skipped so that later steps can find a replacement. Each later
        // step that succeeds refreshes the cache.
        if (cachedOwner != null && !cachedOwner.m_213877_()) {
            return cachedOwner;
        }

        int id = f_19804_.m_135370_(DATA_OWNER);
        if (id != 0) {
            Entity entity = m_9236_().m_6815_(id);
            if (entity instanceof LivingEntity living && !living.m_213877_()) {
                cachedOwner = living;
                return living;
            }
        }

        // 以骑乘目标作为拥有者
        if (m_20202_() instanceof LivingEntity vehicle && !vehicle.m_213877_()) {
            setOwner(vehicle);
            return vehicle;
        }

        // 服务端按 UUID 查找拥有者
        if (ownerUUID != null && m_9236_() instanceof ServerLevel server) {
            Entity entity = server.m_8791_(ownerUUID);
            if (entity instanceof LivingEntity living) {
                setOwner(living);
                return living;
            }
        }

        // Falls back to the stale cache, which may be null or removed. m_8119_ treats a removed
        // owner as missing.
        return cachedOwner;
    }

    /** 保持骑乘于拥有者, 未骑乘时直接同步坐标 */
    public void followOwner(LivingEntity owner) {
        // Owners in another level are ignored here, and m_8119_ discards the wheel in that case.
        if (owner.m_9236_() != m_9236_()) {
            return;
        }

        if (m_20202_() != owner) {
            m_7998_(owner, true);
        }

        if (!m_20159_()) {
            m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        }
    }

    /** 立即移至拥有者位置并清零速度, 随后跟随 */
    public void snapToOwner(LivingEntity owner) {
        if (owner.m_9236_() != m_9236_()) {
            return;
        }

        m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        // Velocity is cleared before following, so leftover motion does not carry the wheel away
        // on the next move.
        m_20334_(0, 0, 0);
        followOwner(owner);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (m_9236_().f_46443_) {
            return;
        }

        // 非永久影轮仅在拥有者登记了影轮时存在
        if (!isPermanent() && (ownerUUID == null || !WheelHandler.hasWheel(ownerUUID))) {
            m_146870_();
            return;
        }

        LivingEntity owner = getOwner();
        if (owner == null || owner.m_213877_()) {
            // Pre-increment with a strict greater-than: 200 > 200 is false, so removal comes on
            // the 201st consecutive tick without a live owner.
            if (++orphanTicks > ORPHAN_TIMEOUT) {
                m_146870_();
                return;
            }
        } else {
            // An owner in a different level removes the wheel at once, without the orphan delay.
            if (owner.m_9236_() != m_9236_()) {
                m_146870_();
                return;
            }

            orphanTicks = 0;

            // While the owner stands in one of the three portal blocks, the wheel dismounts and
            // waits half a block above the owner with zero velocity. Once the owner leaves the
            // portal block, followOwner remounts it.
            if (inPortal(owner)) {
                if (m_20202_() == owner) {
                    m_8127_();
                }
                m_6034_(owner.m_20185_(), owner.m_20186_() + 0.5, owner.m_20189_());
                m_20334_(0, 0, 0);
            } else {
                followOwner(owner);
            }

            // Runs after positioning, so the search box surrounds the wheel's current spot. If
            // this wheel was removed, the spin countdown is left untouched.
            if (discardDuplicates()) {
                return;
            }
        }

        // Orphan wheels within the timeout also reach this point, so the countdown keeps running
        // without an owner.
        int spin = f_19804_.m_135370_(DATA_SPIN);
        if (spin > 0) {
            f_19804_.m_135381_(DATA_SPIN, spin - 1);
        }
    }

    private static boolean inPortal(LivingEntity owner) {
        BlockState state = owner.m_9236_().m_8055_(owner.m_20183_());
        return state.m_60713_(Blocks.f_50142_) || state.m_60713_(Blocks.f_50257_) || state.m_60713_(Blocks.f_50446_);
    }

    // 附近同一拥有者的影轮中只保留实体 ID 最小者
    private boolean discardDuplicates() {
        // Searches this wheel's box grown by 4 for wheels with a lower entity ID and an equal
        // owner UUID. Objects.equals also matches two null UUIDs. With IDs 12 and 15, wheel 15
        // finds 12 and removes itself, while 12 finds nothing and stays.
        for (WheelEntity other : m_9236_().m_6443_(WheelEntity.class, m_20191_().m_82400_(4),
                w -> w.m_19879_() < m_19879_() && Objects.equals(w.ownerUUID, ownerUUID))) {
            m_146870_();
            return true;
        }
        return false;
    }

    @Override
    protected void m_8097_() {
        // The default owner ID of 0 makes getOwner skip the ID lookup until setOwner runs.
        f_19804_.m_135372_(DATA_SPIN, 0);
        f_19804_.m_135372_(DATA_OWNER, 0);
        f_19804_.m_135372_(DATA_PERMANENT, false);
    }

    public boolean isPermanent() {
        return f_19804_.m_135370_(DATA_PERMANENT);
    }

    public void setPermanent(boolean permanent) {
        f_19804_.m_135381_(DATA_PERMANENT, permanent);
    }

    @Override
    protected void m_7378_(@NotNull CompoundTag tag) {
        // The owner ID and the cache are not saved. After loading, getOwner recovers the owner
        // from the mount target or the server UUID lookup, and a saved spin resumes its countdown.
        if (tag.m_128403_("owner")) {
            ownerUUID = tag.m_128342_("owner");
        }
        f_19804_.m_135381_(DATA_SPIN, tag.m_128451_("spin"));
        setPermanent(tag.m_128471_("permanent"));
    }

    @Override
    protected void m_7380_(@NotNull CompoundTag tag) {
        if (ownerUUID != null) {
            tag.m_128362_("owner", ownerUUID);
        }
        tag.m_128405_("spin", f_19804_.m_135370_(DATA_SPIN));
        tag.m_128379_("permanent", isPermanent());
    }

    private PlayState spinPredicate(AnimationState<WheelEntity> state) {
        // The controller resets once the countdown reaches zero, so the next spin starts from the
        // first frame.
        if (f_19804_.m_135370_(DATA_SPIN) > 0) {
            return state.setAndContinue(SPIN);
        }
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        registrar.add(new AnimationController<>(this, "Spin", this::spinPredicate));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @NotNull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The owner's entity ID travels in the spawn packet's data field, with 0 when there is no
        // owner. m_141965_ reads it back.
        Entity owner = getOwner();
        return new ClientboundAddEntityPacket(this, owner == null ? 0 : owner.m_19879_());
    }

    @Override
    public void m_141965_(@NotNull ClientboundAddEntityPacket packet) {
        super.m_141965_(packet);
        // 从生成包携带的实体 ID 恢复拥有者
        Entity owner = m_9236_().m_6815_(packet.m_131509_());
        if (owner instanceof LivingEntity living) {
            setOwner(living);
        }
    }
}
