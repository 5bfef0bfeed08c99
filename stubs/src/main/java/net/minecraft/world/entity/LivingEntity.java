// Stand-in of Minecraft 1.20.1 (not the game): living entity with health, attributes, effects and the Forge hurt flow.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    protected boolean f_20890_; // dead
    @Nullable private LivingEntity lastHurtByMob;
    @Nullable private Player lastHurtByPlayer;
    @Nullable private DamageSource lastDamageSource;

    public float f_20883_, f_20884_; // yBodyRot, yBodyRotO
    public float f_20885_, f_20886_; // yHeadRot, yHeadRotO
    public boolean f_20911_;         // swinging
    public InteractionHand f_20912_; // swingingArm
    public int f_20913_;             // swingTime
    public int f_20916_, f_20917_;   // hurtTime, hurtDuration
    public int f_20919_;             // deathTime
    public float f_20920_, f_20921_; // oAttackAnim, attackAnim
    protected boolean f_20899_;      // jumping
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected ItemStack f_20935_ = ItemStack.f_41583_; // useItem
    protected int f_20936_;                            // useItemRemaining
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
        this.f_20883_ = this.f_20885_ = m_146908_();
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() { return DefaultAttributes.standInLiving(); }

    // ---- health ----
    public float m_21223_() { return health; }
    public void m_21153_(float h) { this.health = Math.max(0.0F, Math.min(h, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    public float m_6103_() { return absorption; }
    public void m_7911_(float a) { absorption = Math.max(0.0F, a); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_6040_() { return false; }
    /**
     * Always false in this stub; the game checks for a ladder, vine or other climbable block at
     * the entity's position.
     */
    public boolean m_6147_() { return false; }
    @Override public boolean m_6087_() { return !m_213877_(); }

    public void m_5634_(float amount) {
        LivingHealEvent ev = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        amount = ev.getAmount();
        if (amount > 0 && health > 0.0F) m_21153_(health + amount);
    }

    // ---- attributes ----
    public AttributeMap m_21204_() { return attributes; }
    @Nullable public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); }
    public double m_21133_(Attribute a) { return attributes.m_22181_(a); }
    public double m_21172_(Attribute a) { return attributes.m_22185_(a); }

    // ---- effects ----
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public Map<MobEffect, MobEffectInstance> m_21221_() { return activeEffects; }
    public boolean m_21023_(MobEffect e) { return activeEffects.containsKey(e); }
    @Nullable public MobEffectInstance m_21124_(MobEffect e) { return activeEffects.get(e); }
    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); }

    public boolean m_147207_(MobEffectInstance inst, @Nullable Entity source) {
        if (!m_7301_(inst)) return false;
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, inst, source));
        if (old == null) {
            activeEffects.put(inst.m_19544_(), inst);
            inst.m_19544_().m_6386_(this, attributes, inst.m_19564_());
            return true;
        }
        if (old.m_19558_(inst)) {
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
            old.m_19544_().m_6386_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    /** canBeAffected: MobEffectEvent.Applicable decides; by default undead ignore regeneration and poison. */
    public boolean m_7301_(MobEffectInstance inst) {
        MobEffectEvent.Applicable ev = new MobEffectEvent.Applicable(this, inst);
        MinecraftForge.EVENT_BUS.post(ev);
        if (ev.getResult() != Event.Result.DEFAULT) return ev.getResult() == Event.Result.ALLOW;
        if (m_6336_() == MobType.f_21641_) {
            MobEffect e = inst.m_19544_();
            return e != MobEffects.f_19605_ && e != MobEffects.f_19614_;
        }
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) return false;
        MobEffectInstance inst = activeEffects.remove(effect);
        if (inst == null) return false;
        effect.m_6385_(this, attributes, inst.m_19564_());
        return true;
    }

    public boolean m_21219_() {
        boolean any = false;
        for (MobEffect e : new ArrayList<>(activeEffects.keySet())) any |= m_21195_(e);
        return any;
    }

    /** tickEffects: applies each effect, drops the ones that ran out (MobEffectEvent.Expired). */
    protected void m_21217_() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (activeEffects.get(inst.m_19544_()) != inst) continue;
            // The callback is empty; the game reapplies attribute modifiers there when a hidden
            // weaker instance takes over.
            if (!inst.m_19552_(this, () -> {})) {
                MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
                if (activeEffects.remove(inst.m_19544_(), inst))
                    inst.m_19544_().m_6385_(this, attributes, inst.m_19564_());
            }
        }
    }

    // ---- damage ----
    @Nullable public LivingEntity m_21188_() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }
    @Nullable public LivingEntity m_21214_() { return lastHurtByMob; }
    /**
     * Kept until the next hit in this stub; the game clears it once more than 40 ticks have passed
     * since the last damage.
     */
    @Nullable public DamageSource m_21225_() { return lastDamageSource; }
    public void m_6703_(@Nullable LivingEntity mob) { lastHurtByMob = mob; }

    /** doHurtTarget: a plain living entity does not attack (Mob overrides). */
    public boolean m_7327_(Entity target) { return false; }

    public boolean m_142066_() { return !m_20147_() && m_6084_(); }
    /**
     * The game also refuses players as targets on peaceful difficulty; this stub does not.
     */
    public boolean m_6779_(LivingEntity target) { return target.m_142066_(); }

    /** hurt: LivingAttackEvent, invulnerability window, LivingHurtEvent, armour, absorption, LivingDamageEvent, death. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source)) return false;
        if (m_9236_().f_46443_) return false;
        if (m_21224_()) return false;
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
        boolean blocked = false;
        // Only checks for a raised shield and a direct entity; the game also requires the hit to
        // come from in front and skips sources tagged as bypassing shields.
        if (amount > 0.0F && m_21254_() && source.m_7640_() != null) {
            ShieldBlockEvent ev = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(ev)) {
                amount -= ev.getBlockedDamage();
                blocked = amount <= 0.0F;
                if (blocked) amount = 0.0F;
            }
        }
        boolean fresh = true;
        // No damage type skips this window here; the game lets sources tagged as bypassing the
        // cooldown deal full damage inside it.
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        lastDamageSource = source;
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) lastHurtByMob = living;
        if (attacker instanceof Player player) lastHurtByPlayer = player;
        if (fresh) {
            f_19812_ = true;
            Entity direct = source.m_7640_();
            // A blocked hit gets no knockback here; the game still knocks back blocked hits,
            // skipping only explosions.
            if (direct != null && !blocked) {
                double dx = direct.m_20185_() - m_20185_(), dz = direct.m_20189_() - m_20189_();
                if (dx * dx + dz * dz < 1.0E-4) { dx = (Math.random() - Math.random()) * 0.01; dz = (Math.random() - Math.random()) * 0.01; }
                m_147240_(0.4, dx, dz);
            }
        }
        if (m_21224_() && !checkTotem(source)) m_6667_(source);
        return !blocked;
    }

    /** actuallyHurt */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        // Armour reduces damage only when the source has a direct entity; the game reduces every
        // source not tagged as bypassing armour.
        if (source.m_7640_() != null) amount = afterArmour(amount);
        MobEffectInstance res = m_21124_(MobEffects.f_19606_);
        // Resistance applies to every source and no protection enchantments follow, unlike the
        // game; amplifier 1 keeps (25 - 10) / 25, so 10 damage becomes 6.
        if (res != null) amount = Math.max(amount * (25 - (res.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        float afterAbsorb = Math.max(amount - absorption, 0.0F);
        m_7911_(absorption - (amount - afterAbsorb));
        LivingDamageEvent dmg = new LivingDamageEvent(this, source, afterAbsorb);
        if (MinecraftForge.EVENT_BUS.post(dmg)) return;
        float fin = dmg.getAmount();
        if (fin != 0.0F) m_21153_(health - fin);
    }

    private float afterArmour(float amount) {
        float armour = m_21230_();
        float toughness = (float) m_21133_(Attributes.f_22285_);
        float f = 2.0F + toughness / 4.0F;
        float g = Math.max(armour * 0.2F, Math.min(armour - amount / f, 20.0F));
        return amount * (1.0F - g / 25.0F);
    }

    /** Totem of undying in a hand saves from death unless LivingUseTotemEvent is cancelled. */
    private boolean checkTotem(DamageSource source) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = m_21120_(hand);
            if (!stack.m_150930_(Items.f_42747_)) continue;
            // A cancelled event ends the search here; the game goes on to a totem in the other
            // hand.
            if (MinecraftForge.EVENT_BUS.post(new LivingUseTotemEvent(this, source, stack, hand))) return false;
            stack.m_41774_(1);
            m_21153_(1.0F);
            m_21219_();
            m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
            m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
            m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
            return true;
        }
        return false;
    }

    /** die: LivingDeathEvent (cancellable), then drops through LivingDropsEvent and experience. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        if (m_9236_().f_46443_) return;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : standInDeathDrops()) {
            if (stack.m_41619_()) continue;
            ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), stack);
            drops.add(item);
        }
        // Looting is always 0 and any earlier player hit counts as recent; the game takes looting
        // from the killer and counts only recent hits.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, lastHurtByPlayer != null))) {
            for (ItemEntity item : drops) m_9236_().m_7967_(item);
        }
        LivingExperienceDropEvent xp = new LivingExperienceDropEvent(this, lastHurtByPlayer, m_213860_());
        // The result is unused and no experience orbs spawn; the game spawns orbs of the event's
        // amount when experience is due.
        MinecraftForge.EVENT_BUS.post(xp);
    }

    /** shouldDropLoot: the stand-in has no loot tables, so this only matters to subclasses that drop their own. */
    protected boolean m_6125_() { return true; }

    /** The stacks this entity drops on death (no loot tables in the stand-in; players drop their inventory). */
    protected List<ItemStack> standInDeathDrops() { return Collections.emptyList(); }

    /** getExperienceReward */
    public int m_213860_() { return 0; }

    /** tickDeath: non-players are removed 20 ticks after dying. */
    protected void m_6153_() {
        if (++f_20919_ >= 20 && !(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent ev = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        strength = ev.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        x = ev.getRatioX();
        z = ev.getRatioZ();
        if (strength <= 0.0) return;
        f_19864_ = true;
        double len = Math.sqrt(x * x + z * z);
        // Velocity stays untouched; the game's normalize gives a zero vector there, so it still
        // halves horizontal speed and may push upward.
        if (len < 1.0E-4) return;
        Vec3 old = m_20184_();
        double kx = x / len * strength, kz = z / len * strength;
        m_20334_(old.f_82479_ / 2.0 - kx, m_20096_() ? Math.min(0.4, old.f_82480_ / 2.0 + strength) : old.f_82480_, old.f_82481_ / 2.0 - kz);
    }

    /** causeFallDamage: LivingFallEvent, then ceil((distance - 3 - jump boost) * multiplier). */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent ev = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(ev)) return false;
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        float boost = jump == null ? 0.0F : jump.m_19564_() + 1;
        int damage = (int) Math.ceil((ev.getDistance() - 3.0F - boost) * ev.getDamageMultiplier());
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    /** jumpFromGround (public here so a driver can make an entity jump): LivingJumpEvent. */
    public void m_6135_() {
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        // The game also scales 0.42 by the jump factor of the block underfoot, which is lower on
        // honey; this stub ignores blocks.
        double up = 0.42 + (jump == null ? 0.0 : 0.1 * (jump.m_19564_() + 1));
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_, up, v.f_82481_);
        if (m_20142_()) {
            double yaw = Math.toRadians(m_146908_());
            m_20256_(m_20184_().m_82520_(-Math.sin(yaw) * 0.2, 0.0, Math.cos(yaw) * 0.2));
        }
        f_19864_ = true;
        m_6853_(false);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    // ---- hands and equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) {
        ItemStack s = equipment.get(slot);
        return s == null ? ItemStack.f_41583_ : s;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** detectEquipmentUpdates: a changed slot swaps the old stack's attribute modifiers for the new one's. */
    private void standInEquipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            // No LivingEquipmentChangeEvent is posted for a changed slot, unlike Forge, which
            // posts one before swapping modifiers.
            if (ItemStack.m_41728_(old, now)) continue;
            old.m_41638_(slot).forEach((a, mods) -> {
                AttributeInstance i = m_21051_(a);
                if (i != null) mods.forEach(m -> i.m_22120_(m.m_22209_()));
            });
            now.m_41638_(slot).forEach((a, mods) -> {
                AttributeInstance i = m_21051_(a);
                if (i != null) mods.forEach(m -> { i.m_22120_(m.m_22209_()); i.m_22125_(m); });
            });
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // Swings last a fixed 6 ticks, 3 being half; the game shortens them with haste and
        // lengthens them with mining fatigue.
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
            f_20913_ = -1;
            f_20911_ = true;
            f_20912_ = hand;
        }
    }

    // ---- using items ----
    public boolean m_6117_() { return !f_20935_.m_41619_() && f_20936_ > 0; }
    public ItemStack m_21211_() { return f_20935_; }
    public int m_21212_() { return f_20936_; }
    public InteractionHand m_7655_() { return usedHand; }
    public int m_21252_() { return m_6117_() ? f_20935_.m_41779_() - f_20936_ : 0; }

    /** startUsingItem: LivingEntityUseItemEvent.Start may change the duration or cancel. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        LivingEntityUseItemEvent.Start ev = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(ev) || ev.getDuration() <= 0) return;
        f_20935_ = stack;
        f_20936_ = ev.getDuration();
        usedHand = hand;
    }

    /** completeUsingItem: the item's finishUsingItem, then LivingEntityUseItemEvent.Finish may swap the result. */
    protected void m_8095_() {
        // Reached with no ticks left, so only an item in use is required (not m_6117_, which needs ticks).
        if (f_20935_.m_41619_()) return;
        ItemStack using = f_20935_;
        ItemStack copy = using.m_41777_();
        ItemStack result = using.m_41671_(m_9236_(), this);
        LivingEntityUseItemEvent.Finish ev = new LivingEntityUseItemEvent.Finish(this, copy, f_20936_, result);
        MinecraftForge.EVENT_BUS.post(ev);
        m_5810_();
        if (ev.getResultStack() != using) m_21008_(usedHand, ev.getResultStack());
    }

    public void m_5810_() {
        f_20935_ = ItemStack.f_41583_;
        f_20936_ = 0;
    }

    public boolean m_21254_() {
        return m_6117_() && f_20935_.m_41780_() == UseAnim.BLOCK && f_20935_.m_41779_() - f_20936_ >= 5;
    }

    // ---- tick ----
    /** tick: LivingTickEvent (cancel skips the tick), base tick, equipment modifiers, effects, death, swing, item use, movement. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (!m_9236_().f_46443_) standInEquipmentChanges();
        if (!m_9236_().f_46443_) m_21217_();
        if (m_21224_()) m_6153_();
        if (f_20916_ > 0) f_20916_--;
        f_20920_ = f_20921_;
        if (f_20911_) {
            if (++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; }
        } else {
            f_20913_ = 0;
        }
        f_20921_ = f_20913_ / 6.0F;
        // No LivingEntityUseItemEvent.Tick is posted and the hand is not rechecked; Forge's game
        // does both each tick, stopping use if the held item changed.
        if (m_6117_() && --f_20936_ == 0 && !m_9236_().f_46443_) m_8095_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        m_8107_();
    }

    /** aiStep: moves by velocity with gravity and drag when not riding. */
    public void m_8107_() {
        if (m_20159_() || m_21224_()) return;
        m_7023_(Vec3.f_82478_);
    }

    /**
     * travel: the stand-in's only physics: move by velocity, then drag; gravity pulls only when there is
     * ground (a block with a collision box) within 64 blocks below, so nothing falls forever in an empty world.
     */
    public void m_7023_(Vec3 input) {
        standInMoveByVelocity();
        Vec3 v = m_20184_();
        double vy = v.f_82480_;
        if (!m_20096_() && !m_20068_() && !standInFlying() && standInGroundBelow()) {
            AttributeInstance g = m_21051_(ForgeMod.ENTITY_GRAVITY.get());
            double gravity = g == null ? 0.08 : g.m_22135_();
            if (vy <= 0.0 && m_21023_(MobEffects.f_19591_)) gravity = Math.min(gravity, 0.01);
            vy -= gravity;
        }
        if (m_20096_() && vy < 0.0) vy = 0.0;
        double drag = m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * drag, vy * (standInFlying() ? 0.6 : 0.98), v.f_82481_ * drag);
    }

    /** canStandOnFluid: no living entity stands on a fluid (the stand-in's fall asks it, as the game's move does). */
    public boolean m_203441_(FluidState fluid) { return false; }

    @Override
    protected boolean standInStandsOn(FluidState fluid) { return m_203441_(fluid); }

    /** lerpTo: the stand-in has no client copies to interpolate, so the entity is simply placed there. */
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int increments, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
    }

    /** Whether gravity is off because the entity flies (players with abilities.flying). */
    protected boolean standInFlying() { return false; }

    public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float rot) { f_20885_ = rot; }
    public void m_5618_(float rot) { f_20883_ = rot; }

    // ---- save ----
    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }

    /**
     * Only Health is written and read; the game also saves absorption, effects, attributes and
     * hurt and death timers.
     */
    @Override
    protected void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health")); }
}
