// Stand-in of Minecraft 1.20.1 (not the game): player with inventory, abilities, food, cooldowns, attack and interaction.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData f_36097_ = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    @Nullable public AbstractContainerMenu f_36096_; // containerMenu (null: none open)
    public int f_36078_;   // experienceLevel
    public int f_36079_;   // totalExperience
    public float f_36080_; // experienceProgress

    protected Player(Level level) {
        this(level, new GameProfile(UUID.randomUUID(), "Player"));
    }

    public Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return f_36097_; }
    /** canEat(ignoreHunger): when invulnerable, when ignoring hunger, or when the food bar is not full */
    public boolean m_36391_(boolean ignoreHunger) { return abilities.f_35934_ || ignoreHunger || f_36097_.m_38721_(); }
    public ItemCooldowns m_36335_() { return cooldowns; }
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    /**
     * Creative mode and spectator mode are always false here, while in the game both methods are
     * abstract and report the game mode.
     */
    public boolean m_7500_() { return false; }
    @Override public boolean m_5833_() { return false; }

    /** displayClientMessage(text, actionBar): nothing here; ServerPlayer keeps them. */
    public void m_5661_(Component message, boolean actionBar) {}

    /**
     * The game refuses harm when the two players share a team without friendly fire, but this
     * method always allows it.
     */
    public boolean m_7099_(Player other) { return true; }
    public void m_6885_() {}
    @Override public boolean m_6047_() { return m_6144_(); }
    @Override protected boolean standInFlying() { return abilities.f_35935_; }
    @Override protected float standInEyeHeight(EntityDimensions size) { return size.f_20378_ * 0.9F; }

    @Override
    public boolean m_142066_() { return !m_7500_() && !m_5833_() && super.m_142066_(); }

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || abilities.f_35934_;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        if (abilities.f_35936_) return false;
        return super.m_142535_(distance, multiplier, source);
    }

    // ---- equipment from the inventory ----
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    @Override
    protected List<ItemStack> standInDeathDrops() { return inventory.standInTakeAll(); }

    // ---- tick ----
    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
        if (!m_9236_().f_46443_) f_36097_.m_38710_(this);
    }

    // ---- actions ----
    /** drop(stack, withThrower): throws the stack forward from the eyes and adds it to the level. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        // includeThrower is ignored, while the game records the thrower when it is true and adds
        // random spread to the throw.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        item.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(item);
        return item;
    }

    /** disableShield: the shield goes on a 100-tick cooldown and stops blocking. */
    public void m_36384_(boolean sprinting) {
        // The shield is always disabled and the flag is ignored, while the game disables it only
        // on a random roll that the flag raises.
        cooldowns.m_41524_(Items.f_42740_, 100);
        m_5810_();
    }

    public OptionalInt m_5893_(@Nullable MenuProvider provider) { return OptionalInt.empty(); }

    /** closeContainer */
    public void m_6915_() { f_36096_ = null; }

    /** attack: AttackEntityEvent (cancellable), then the target is hurt by the attack damage attribute. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        // Only the attack damage attribute is dealt, while the game also scales it by attack
        // strength and adds enchantment, critical, knockback and sweep effects.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage <= 0.0F) return;
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
            ItemStack held = m_21205_();
            if (target instanceof LivingEntity living && !held.m_41619_()) held.m_41640_(living, this);
        }
        m_21011_(InteractionHand.MAIN_HAND, false);
    }

    /** interactOn: the entity's own interaction, then the held item's interactLivingEntity. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        if (m_5833_()) return InteractionResult.PASS;
        ItemStack stack = m_21120_(hand);
        // No PlayerInteractEvent.EntityInteract is posted first, while Forge's version posts it
        // and can cancel the interaction.
        InteractionResult r = target.m_6096_(this, hand);
        if (r.m_19077_()) return r;
        if (!stack.m_41619_() && target instanceof LivingEntity living) {
            r = stack.m_41647_(this, living, hand);
            if (r.m_19077_()) {
                if (stack.m_41619_()) m_21008_(hand, ItemStack.f_41583_);
                return r;
            }
        }
        return InteractionResult.PASS;
    }

    /** giveExperienceLevels: PlayerXpEvent.LevelChange may change or cancel it. */
    public void m_6749_(int levels) {
        PlayerXpEvent.LevelChange ev = new PlayerXpEvent.LevelChange(this, levels);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        // Progress resets whenever the level ends at 0, and total experience is kept; the game
        // resets progress and total only when the level would drop below 0.
        f_36078_ = Math.max(0, f_36078_ + ev.getLevels());
        if (f_36078_ == 0) f_36080_ = 0;
    }

    /** Forge's getDigSpeed: the tool's speed, haste, then PlayerEvent.BreakSpeed. */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        float speed = m_21205_().m_41691_(state);
        MobEffectInstance haste = m_21124_(MobEffects.f_19598_);
        // Only tool speed and Haste count, while Forge's version also applies Efficiency, Mining
        // Fatigue and the underwater and airborne slowdowns.
        if (haste != null) speed *= 1.0F + (haste.m_19564_() + 1) * 0.2F;
        PlayerEvent.BreakSpeed ev = new PlayerEvent.BreakSpeed(this, state, speed, pos);
        return MinecraftForge.EVENT_BUS.post(ev) ? -1.0F : ev.getNewSpeed();
    }
}
