/*
 * Spawns a projectile at its owner's position, at m_20188_ minus 0.25, with the owner's rotation,
 * then adds m_20184_ to its position each tick. On the server each tick tests for a hit, and each
 * distinct entity is damaged once, up to MAX_PIERCE. The slash is discarded on any block hit or
 * once life exceeds MAX_LIFE. The owner and an optional primary entity are never hit. Roll and
 * length are synced for clients, and damage, life, roll and length are saved to NBT.
 */
package com.telrora.entity;

import com.telrora.registry.ModEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A short-lived slash that flies straight, pierces up to three targets
 *  and breaks on blocks. */
public class SlashProjectile extends Projectile {

    /**
     * Synced so clients can read getRoll; m_8097_ starts it at 0.
     */
    private static final EntityDataAccessor<Float> DATA_ROLL =
            SynchedEntityData.m_135353_(SlashProjectile.class, EntityDataSerializers.f_135029_);

    /**
     * Set to MAX_LENGTH at spawn; nothing in this class changes it afterwards except NBT loading.
     */
    private static final EntityDataAccessor<Integer> DATA_LENGTH =
            SynchedEntityData.m_135353_(SlashProjectile.class, EntityDataSerializers.f_135028_);

    public static final int MAX_LENGTH = 12;

    /**
     * With the increment before the compare, the slash is discarded on its 13th server tick.
     */
    private static final int MAX_LIFE = 12;

    private static final int MAX_PIERCE = 3;

    private float damage;
    private int life;
    /**
     * UUIDs already damaged: re-hits on later ticks are ignored, and the set's size counts
     * pierces.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * UUID of the primary entity given to the constructor, which m_5603_ refuses to hit.
     */
    @Nullable private UUID ignored;

    public SlashProjectile(EntityType<? extends SlashProjectile> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public SlashProjectile(LivingEntity owner, float damage, float roll, @Nullable Entity primary) {
        super(ModEntities.SLASH.get(), owner.m_9236_());
        m_5602_(owner);
        this.damage = damage;
        this.ignored = primary == null ? null : primary.m_20148_();
        setRoll(roll);
        setLength(MAX_LENGTH);
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.25, owner.m_20189_());
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
        f_19859_ = owner.m_146908_();
        f_19860_ = owner.m_146909_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_ROLL, 0f);
        this.f_19804_.m_135372_(DATA_LENGTH, MAX_LENGTH);
    }

    public float getRoll() {
        return this.f_19804_.m_135370_(DATA_ROLL);
    }

    private void setRoll(float roll) {
        this.f_19804_.m_135381_(DATA_ROLL, roll);
    }

    public int getLength() {
        return this.f_19804_.m_135370_(DATA_LENGTH);
    }

    private void setLength(int length) {
        this.f_19804_.m_135381_(DATA_LENGTH, length);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing keys read as 0, so a tag without Length loads with length 0.
        this.damage = tag.m_128457_("Damage");
        this.life = tag.m_128451_("Life");
        setRoll(tag.m_128457_("Roll"));
        setLength(tag.m_128451_("Length"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Damage", this.damage);
        tag.m_128405_("Life", this.life);
        tag.m_128350_("Roll", getRoll());
        tag.m_128405_("Length", getLength());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 next = m_20182_().m_82549_(m_20184_());

        if (!m_9236_().f_46443_) {
            // Hit detection runs only on the server, filtered by m_5603_, which excludes the owner
            // and the ignored entity.
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);

            // life goes 1, 2, … and the slash is discarded when it reaches 13.
            if (++life > MAX_LIFE) m_146870_();
        }
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        if (!super.m_5603_(target)) return false;
        if (target == m_19749_()) return false;
        // With no ignored UUID, every target that passed the earlier checks is accepted.
        return ignored == null || !ignored.equals(target.m_20148_());
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Without a living owner no damage source can be built, so the hit does nothing.
        if (!(m_19749_() instanceof LivingEntity owner)) return;
        // add returns false for a UUID already present, so each entity takes damage at most once
        // per slash.
        if (!hit.add(result.m_82443_().m_20148_())) return;
        // Reset before m_6469_, so the value from an earlier hit does not apply to this one.
        result.m_82443_().f_19802_ = 0;
        result.m_82443_().m_6469_(sourceOf(owner), damage);
        // The third distinct entity hit discards the slash: the size goes 1, 2, then 3 >= 3.
        if (hit.size() >= MAX_PIERCE) m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        m_146870_();
    }

    private DamageSource sourceOf(LivingEntity owner) {
        // Player owners go through m_269075_; every other living owner goes through m_269333_.
        return owner instanceof Player player
                ? m_269291_().m_269075_(player)
                : m_269291_().m_269333_(owner);
    }

    @Override
    public boolean m_6783_(double distSqr) {
        // Squared comparison: 64 squared is 4096.
        return distSqr < 64.0 * 64.0;
    }
}
