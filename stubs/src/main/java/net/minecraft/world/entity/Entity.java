// Stand-in of Minecraft 1.20.1 (not the game): plain entity with id, UUID, position, velocity, level, riding, data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_;
    private Level level;
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();

    public double f_19854_, f_19855_, f_19856_; // xo, yo, zo (position at the start of the tick)
    public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld
    public float f_19859_, f_19860_;            // yRotO, xRotO
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;

    public boolean f_19794_;  // noPhysics
    public boolean f_19811_;  // noCulling
    public boolean f_19812_;  // hurtMarked
    public boolean f_19862_;  // horizontalCollision
    public boolean f_19863_;  // verticalCollision
    public boolean f_19864_;  // hasImpulse
    public float f_19789_;    // fallDistance
    public int f_19797_;      // tickCount
    public int f_19802_;      // invulnerableTime
    private boolean onGround;

    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private int remainingFireTicks;
    private boolean noGravity, invulnerable, invisible, sprinting, shiftKeyDown, glowing;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19820_ = UUID.randomUUID();
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.bb = makeBox(0, 0, 0);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.eyeHeight = standInEyeHeight(dimensions);
    }

    // ---- identity ----
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public String m_20149_() { return f_19820_.toString(); }
    public Level m_9236_() { return level; }
    /** Moves the entity to another level object (dimension change, client mirror). */
    public void standInSetLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public SynchedEntityData m_20088_() { return f_19804_; }

    /**
     * No custom name is consulted here, whereas Minecraft returns the custom name when one is set.
     */
    public Component m_7755_() { return type == null ? Component.m_237113_("entity") : type.m_20676_(); }
    public Component m_5446_() { return m_7755_(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- synced data hooks ----
    protected void m_8097_() {}
    /**
     * Empty here, whereas in Minecraft a change of the pose data triggers refreshDimensions.
     */
    public void m_7350_(EntityDataAccessor<?> accessor) {}

    // ---- position / rotation ----
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20227_(double scale) { return position.f_82480_ + dimensions.f_20378_ * scale; }
    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_); }
    /**
     * Always the block 0.2 below the feet here; Minecraft first uses the block it found supporting
     * the entity and only falls back to this offset.
     */
    public BlockPos m_20097_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.2, position.f_82481_); }
    public float m_20192_() { return eyeHeight; }
    public double m_20188_() { return position.f_82480_ + eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    public Vec3 m_20299_(float partialTick) {
        double x = f_19854_ + (m_20185_() - f_19854_) * partialTick;
        double y = f_19855_ + (m_20186_() - f_19855_) * partialTick + eyeHeight;
        double z = f_19856_ + (m_20189_() - f_19856_) * partialTick;
        return new Vec3(x, y, z);
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    /**
     * A yaw that is not finite is stored as 0 here; Minecraft discards it and keeps the previous
     * yaw.
     */
    public void m_146922_(float yRot) { this.yRot = Float.isFinite(yRot) ? yRot : 0; }
    /**
     * A non-finite pitch becomes 0 and a finite one is taken modulo 360 here; Minecraft's setter
     * discards a non-finite pitch and stores a finite one unchanged.
     */
    public void m_146926_(float xRot) { this.xRot = Float.isFinite(xRot) ? xRot % 360.0F : 0; }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float yHeadRot) {}

    public Vec3 m_20154_() { return viewVector(xRot, yRot); }

    public Vec3 m_20252_(float partialTick) {
        float x = partialTick == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partialTick;
        float y = partialTick == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partialTick;
        return viewVector(x, y);
    }

    protected static Vec3 viewVector(float xRot, float yRot) {
        double f = Math.toRadians(xRot), g = Math.toRadians(-yRot);
        return new Vec3(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBox(x, y, z);
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    /** absMoveTo(x, y, z): position and old position. */
    public void m_20248_(double x, double y, double z) {
        m_6034_(x, y, z);
        m_146867_();
    }

    /** moveTo(x, y, z). */
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        m_146867_();
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        for (Entity p : passengers) m_7332_(p);
    }

    /** setOldPosAndRot: the position this tick starts from. */
    public void m_146867_() {
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // ---- size ----
    private AABB makeBox(double x, double y, double z) {
        double w = dimensions.f_20377_ / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }

    public AABB m_20191_() { return bb; }
    public void m_20011_(AABB box) { this.bb = box; }
    public AABB m_6921_() { return bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public EntityDimensions standInDimensions() { return dimensions; }

    /** refreshDimensions: the type's size, then Forge's EntityEvent.Size and EyeHeight may change it. */
    public void m_6210_() {
        EntityDimensions base = type == null ? dimensions : type.m_20680_();
        EntityEvent.Size size = new EntityEvent.Size(this, base, standInEyeHeight(base));
        MinecraftForge.EVENT_BUS.post(size);
        dimensions = size.getNewSize();
        EntityEvent.EyeHeight eh = new EntityEvent.EyeHeight(this, size.getNewEyeHeight());
        MinecraftForge.EVENT_BUS.post(eh);
        eyeHeight = eh.getNewEyeHeight();
        bb = makeBox(m_20185_(), m_20186_(), m_20189_());
    }

    /** Eye height for a size (players override). */
    protected float standInEyeHeight(EntityDimensions size) { return size.f_20378_ * 0.85F; }

    // ---- velocity ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { this.deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    public void m_5997_(double x, double y, double z) {
        m_20334_(deltaMovement.f_82479_ + x, deltaMovement.f_82480_ + y, deltaMovement.f_82481_ + z);
        f_19864_ = true;
    }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public void m_183634_() { f_19789_ = 0.0F; }

    /** Moves by the velocity; stops on blocks with a collision box below/above (no other physics). */
    protected void standInMoveByVelocity() {
        Vec3 v = deltaMovement;
        if (v.f_82479_ == 0 && v.f_82480_ == 0 && v.f_82481_ == 0) {
            onGround = !f_19794_ && floorAt(m_20185_(), (int) Math.floor(m_20186_() - 0.01), m_20189_(), m_20186_());
            return;
        }
        double nx = m_20185_() + v.f_82479_, ny = m_20186_() + v.f_82480_, nz = m_20189_() + v.f_82481_;
        boolean landed = false;
        f_19862_ = false;
        f_19863_ = false;
        if (!f_19794_ && level != null) {
            if (v.f_82479_ != 0 || v.f_82481_ != 0) {
                if (solidAt(nx, m_20186_() + 0.01, nz)) {
                    f_19862_ = true;
                    nx = m_20185_();
                    nz = m_20189_();
                }
            }
            if (v.f_82480_ < 0) {
                // every block the feet pass through on the way down, so fast falls do not skip a floor
                for (int by = (int) Math.floor(m_20186_() - 1.0E-7); by >= (int) Math.floor(ny); by--) {
                    if (floorAt(nx, by, nz, m_20186_())) {
                        ny = by + 1.0;
                        landed = true;
                        f_19863_ = true;
                        break;
                    }
                }
            } else if (v.f_82480_ > 0) {
                double head = m_20186_() + dimensions.f_20378_;
                for (int by = (int) Math.floor(head); by <= (int) Math.floor(ny + dimensions.f_20378_); by++) {
                    if (by + 0.0 >= head && solidAt(nx, by + 0.5, nz)) {
                        ny = by - dimensions.f_20378_;
                        f_19863_ = true;
                        break;
                    }
                }
            }
        }
        double dy = ny - m_20186_();
        m_6034_(nx, ny, nz);
        if (f_19862_) deltaMovement = new Vec3(0, deltaMovement.f_82480_, 0);
        if (f_19863_) deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        onGround = landed || (!f_19794_ && floorAt(nx, (int) Math.floor(ny - 0.01), nz, ny));
        m_7840_(dy, onGround);
    }

    private boolean solidAt(double x, double y, double z) {
        if (level == null) return false;
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /**
     * Whether the block at x, by, z is a floor for feet at {@code feet}: it has a collision box, or its top is at or
     * below the feet and it holds a fluid this entity stands on (the stand-in's fall through a fluid asks this).
     */
    private boolean floorAt(double x, int by, double z, double feet) {
        return solidAt(x, by + 0.5, z)
                || (level != null && feet >= by + 1.0 && standInStandsOn(level.m_6425_(BlockPos.m_274561_(x, by, z))));
    }

    /** Whether this entity stands on the fluid (LivingEntity asks canStandOnFluid); plain entities sink. */
    protected boolean standInStandsOn(net.minecraft.world.level.material.FluidState fluid) { return false; }

    /** isPushedByFluid: the stand-in has no fluid currents, so nothing asks it. */
    public boolean m_6063_() { return true; }

    /** Whether there is a block with a collision box within 64 blocks below (gravity applies only then). */
    protected boolean standInGroundBelow() {
        if (level == null) return false;
        int x = (int) Math.floor(m_20185_()), y = (int) Math.floor(m_20186_()), z = (int) Math.floor(m_20189_());
        for (int dy = 0; dy <= 64; dy++) {
            BlockPos p = new BlockPos(x, y - dy, z);
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) return true;
        }
        return false;
    }

    /** checkFallDamage: collects fall distance while going down, lands it on the ground. */
    protected void m_7840_(double dy, boolean onGround) {
        if (onGround) {
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            m_183634_();
        } else if (dy < 0) {
            f_19789_ -= (float) dy;
        }
    }

    /** causeFallDamage: nothing for a plain entity. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Minecraft passes the fall on to each passenger before returning false; this stub does
        // not.
        return false;
    }

    // ---- flags ----
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean b) { noGravity = b; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean b) { invulnerable = b; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean b) { invisible = b; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean b) { sprinting = b; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean b) { shiftKeyDown = b; }
    /**
     * Follows the shift-key flag here, whereas Minecraft reports crouching from the entity's pose.
     */
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_142038_() { return glowing; }
    public void m_146915_(boolean b) { glowing = b; }
    /**
     * Always false here, so no entity is fire immune; Minecraft asks the entity type.
     */
    public boolean m_5825_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_7578_() { return false; }
    /**
     * A fixed 64-block radius here; Minecraft scales the limit by the bounding-box size and the
     * entity view scale.
     */
    public boolean m_6783_(double distSqr) { return distSqr < 64.0 * 64.0; }
    public boolean m_6000_(double x, double y, double z) { return m_6783_(m_20275_(x, y, z)); }

    public boolean m_5833_() { return false; }

    /** isEyeInFluid */
    public boolean m_204029_(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        if (level == null) return false;
        BlockPos eye = BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_());
        net.minecraft.world.level.material.FluidState fs = level.m_6425_(eye);
        return fs.m_205070_(fluid) && m_20188_() < eye.m_123342_() + fs.m_76155_(level, eye) + 0.11111111F;
    }

    /**
     * Checks only the fluid in the block holding the feet, on every call; Minecraft returns a flag
     * refreshed each tick from fluids touching the bounding box.
     */
    public boolean m_20069_() {
        return level != null && level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_);
    }

    /**
     * The same single-block check for lava; Minecraft uses the lava height measured over the
     * bounding box each tick.
     */
    public boolean m_20077_() {
        return level != null && level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13132_);
    }

    // ---- fire ----
    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    /**
     * Fire protection does not shorten the burn here, and a fire-immune entity is never set
     * alight, whereas Minecraft sets the ticks regardless of immunity.
     */
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (!m_5825_() && remainingFireTicks < ticks) remainingFireTicks = ticks;
    }
    public void m_20095_() { remainingFireTicks = 0; }
    public boolean m_6060_() { return !m_5825_() && remainingFireTicks > 0; }

    // ---- tags ----
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    // ---- tick ----
    public void m_8119_() { m_6075_(); }

    /** baseTick: rider placement, fire countdown, invulnerability window. */
    public void m_6075_() {
        if (vehicle != null && vehicle.m_213877_()) m_8127_();
        if (vehicle != null) vehicle.m_7332_(this);
        // Burning only counts down here and deals no damage; Minecraft burns the entity once a
        // second on the server and drains a fire-immune one four ticks at a time.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (f_19802_ > 0) f_19802_--;
    }

    // ---- damage ----
    public boolean m_6673_(DamageSource source) {
        // The damage source is ignored here, so an invulnerable entity resists every source;
        // Minecraft lets sources that bypass invulnerability and creative players through, and
        // also checks fire and fall immunity.
        return m_213877_() || invulnerable;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19812_ = true;
        return false;
    }

    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    // ---- removal ----
    public boolean m_213877_() { return removalReason != null; }
    @Nullable public RemovalReason m_146911_() { return removalReason; }
    public boolean m_6084_() { return !m_213877_(); }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.m_146965_()) m_8127_();
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    // ---- riding ----
    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }

    public boolean m_7998_(Entity vehicle, boolean force) {
        // The force flag is ignored and nothing can refuse the ride here; Minecraft asks canRide
        // and canAddPassenger unless forced and posts Forge's mount event.
        if (vehicle == this || vehicle == this.vehicle) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (m_20159_()) m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.m_7332_(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public List<Entity> m_20197_() { return Collections.unmodifiableList(passengers); }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }

    public Entity m_20201_() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public double m_6048_() { return dimensions.f_20378_ * 0.75; }
    public double m_6049_() { return 0.0; }

    /** positionRider: puts a passenger on top of this entity. */
    public void m_7332_(Entity passenger) {
        if (!m_20363_(passenger)) return;
        passenger.m_6034_(m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
    }

    // ---- misc ----
    /** interact: nothing by default. */
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** sendSystemMessage (CommandSource): nothing for a plain entity; ServerPlayer keeps them. */
    public void m_213846_(Component message) {}

    /**
     * Plays nothing here; Minecraft plays the sound at the entity unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}

    /** pick: block ray cast along the view. */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 from = m_20299_(partialTick);
        Vec3 to = from.m_82549_(m_20252_(partialTick).m_82490_(distance));
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }

    /** recreateFromPacket: the client mirror shares the server's objects, so only the id is taken. */
    public void m_141965_(ClientboundAddEntityPacket packet) {}

    // ---- save / load ----
    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}

    /** saveWithoutId: the stand-in's own layout (position and motion as plain doubles) plus the subclass data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", m_20185_());
        tag.m_128347_("PosY", m_20186_());
        tag.m_128347_("PosZ", m_20189_());
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128362_("UUID", f_19820_);
        ListTag list = new ListTag();
        for (String t : tags) list.add(StringTag.m_129297_(t));
        tag.m_128365_("Tags", list);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** load: reads what m_20240_ wrote. */
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        m_146922_(tag.m_128457_("YRot"));
        m_146926_(tag.m_128457_("XRot"));
        m_146867_();
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        tags.clear();
        ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + " id=" + id + " " + position + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }
}
