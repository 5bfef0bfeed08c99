/*
 * Flies a short-lived projectile that carries a cutting line perpendicular to its velocity, with
 * roll and length held in synced data. On each server tick, scan samples points along the line and
 * hits every living entity in small boxes around them. The UUID set limits each entity to one hit,
 * and that hit deals more damage than its health plus absorption. Movement by velocity happens on
 * every tick. On the server, the projectile is removed once its life counter passes DURATION.
 */
package com.telrora.entity;

import com.telrora.advancement.TelroraAdvancements;
import com.telrora.registry.ModDamageTypes;
import com.telrora.registry.ModEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * 飞行斩击: 一条垂直于飞行方向、长度可变的切割线, 绕飞行轴倾转 {@link #getRoll()},
 * 沿速度矢量飞行并切开沿途生物.
 */
public class WorldSlashProjectile extends Projectile {

    /**
     * Roll is in degrees and length in blocks. Both are synced so that every side reads the same
     * values.
     */
    private static final EntityDataAccessor<Float> DATA_ROLL = SynchedEntityData.m_135353_(WorldSlashProjectile.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LENGTH = SynchedEntityData.m_135353_(WorldSlashProjectile.class, EntityDataSerializers.f_135028_);

    public static final int MIN_LENGTH = 3;
    public static final int MAX_LENGTH = 30;

    /**
     * life rises after each scan, and the projectile goes once life exceeds 10, so scan runs 11
     * times: at life 0 through 10.
     */
    private static final int DURATION = 10;
    /** 沿切割线的命中采样间距 */
    private static final double SAMPLE_STEP = 0.5;
    /** 命中采样点包围盒半宽 */
    private static final double HIT_RADIUS = 0.55;

    private int life;

    /**
     * Holds the UUIDs already cut. It is not written to the tag.
     */
    private final Set<UUID> hit = new HashSet<>();

    public WorldSlashProjectile(EntityType<? extends WorldSlashProjectile> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * 沿拥有者视线方向发射斩击.
     *
     * @param roll   切割线绕飞行轴的倾转角 (度)
     * @param length 切割线长度 (格), 夹于 {@link #MIN_LENGTH}~{@link #MAX_LENGTH}
     */
    public WorldSlashProjectile(LivingEntity owner, float roll, int length, float speed) {
        super(ModEntities.WORLD_SLASH.get(), owner.m_9236_());
        m_5602_(owner);
        setRoll(roll);
        setLength(length);
        // Starts half a block below the owner's m_20188_ height and takes both of the owner's
        // rotation values. Its velocity is the owner's m_20154_ vector scaled by speed.
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.5, owner.m_20189_());
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
        f_19859_ = owner.m_146908_();
        f_19860_ = owner.m_146909_();
        m_20256_(owner.m_20154_().m_82490_(speed));
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_ROLL, 0f);
        // The length stays at MAX_LENGTH until setLength runs.
        f_19804_.m_135372_(DATA_LENGTH, MAX_LENGTH);
    }

    public float getRoll() {
        return f_19804_.m_135370_(DATA_ROLL);
    }

    private void setRoll(float roll) {
        f_19804_.m_135381_(DATA_ROLL, roll);
    }

    public int getLength() {
        // Clamped again on read, so a value of 50 reads as 30 and 0 reads as 3.
        var length = f_19804_.m_135370_(DATA_LENGTH);
        return Math.max(MIN_LENGTH, Math.min(MAX_LENGTH, length));
    }

    private void setLength(int length) {
        f_19804_.m_135381_(DATA_LENGTH, Math.max(MIN_LENGTH, Math.min(MAX_LENGTH, length)));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A missing "Length" key reads as 0 and clamps to MIN_LENGTH, not to the default of 30.
        life = tag.m_128451_("Life");
        setRoll(tag.m_128457_("Roll"));
        setLength(tag.m_128451_("Length"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", life);
        tag.m_128350_("Roll", getRoll());
        tag.m_128405_("Length", getLength());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!m_9236_().f_46443_) {
            scan();
            life++;
            if (life > DURATION) {
                m_146870_();
            }
        }

        // Moves by the full velocity each tick with no drag or gravity, so speed 2 covers 2 blocks
        // per tick.
        var motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_,
                m_20186_() + motion.f_82480_,
                m_20189_() + motion.f_82481_);
    }

    /** 沿切割线采样, 切开沿途生物 (每个生物只切一次) */
    private void scan() {
        // Without a living owner nothing is hit, but the projectile still flies and expires.
        if (!(m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        // 速度即飞行方向
        var forward = m_20184_();
        // A squared speed below 1e-6 gives no usable direction, so nothing is cut.
        if (forward.m_82556_() < 1.0E-6) {
            return;
        }
        forward = forward.m_82541_();

        // 切割线方向: 飞行方向与参考轴的叉积, 再绕飞行轴倾转 roll 度
        var ref = Math.abs(forward.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        var side = forward.m_82537_(ref).m_82541_();

        // Rotates by the negative roll about the flight axis. At roll 0 in level flight the line
        // stays horizontal.
        var tilt = new Quaternionf().rotateAxis((float) Math.toRadians(-getRoll()),
                (float) forward.f_82479_, (float) forward.f_82480_, (float) forward.f_82481_);
        side = new Vec3(tilt.transform(side.m_252839_())).m_82541_();

        // Samples run from -half to +half in steps of 0.5, centred at half the entity height.
        // Length 3 gives the seven offsets -1.5, -1.0 … 1.5, and length 30 gives 61, each with a
        // 1.1-block cube.
        var half = getLength() / 2.0;
        var center = m_20182_().m_82520_(0, m_20206_() / 2.0, 0);

        for (var s = -half; s <= half; s += SAMPLE_STEP) {
            var point = center.m_82549_(side.m_82490_(s));
            var box = AABB.m_165882_(point, HIT_RADIUS * 2, HIT_RADIUS * 2, HIT_RADIUS * 2);
            for (var target : m_9236_().m_6443_(LivingEntity.class, box, this::canHit)) {
                // Set.add returns false for a known UUID, so overlapping boxes and later ticks
                // never cut the same entity twice.
                if (hit.add(target.m_20148_())) {
                    erase(owner, target);
                }
            }
        }
    }

    private boolean canHit(LivingEntity entity) {
        // Excludes the owner and dead entities. A player target of a player owner is hit only if
        // owner.m_7099_(target) is true, and every other pairing passes.
        if (entity == m_19749_()) {
            return false;
        }
        if (!entity.m_6084_()) {
            return false;
        }
        return !(entity instanceof Player target && m_19749_() instanceof Player owner) || owner.m_7099_(target);
    }

    /** 清零无敌帧并造成超过生命值与吸收值的伤害; 玩家拥有者击杀时记录成就 */
    private static void erase(LivingEntity owner, LivingEntity target) {
        // Player owners get the mod's spell source, and other owners get one built from their own
        // m_269291_ sources.
        var source = owner instanceof Player caster
                ? ModDamageTypes.spell(caster)
                : owner.m_269291_().m_269333_(owner);
        // Clearing the counter first keeps a recent hit from blocking this one. The amount for 20
        // health and 4 absorption is 20 + 4 + 100 = 124.
        target.f_19802_ = 0;
        target.m_6469_(source, target.m_21233_() + target.m_6103_() + 100);
        // The advancement hook fires only for a player owner whose target is no longer alive right
        // after the damage.
        if (!target.m_6084_() && owner instanceof Player killer) {
            TelroraAdvancements.onSpaceCutKill(killer);
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 16384.0;
    }
}
