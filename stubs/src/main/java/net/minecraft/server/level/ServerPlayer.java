// Stand-in of Minecraft 1.20.1 (not the game): server-side player; keeps its chat/action-bar messages for the host.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    public final MinecraftServer f_8924_;
    @Nullable public ServerGamePacketListenerImpl f_8906_; // connection (set by the server on login)
    private final List<Component> messages = new ArrayList<>();
    private GameType gameType = GameType.SURVIVAL;
    @Nullable private Entity camera;
    @Nullable private PlayerAdvancements advancements;
    private int containerCounter;
    /** Stand-in: operator level of this player (single-player with cheats: the owner is an operator, 4; 0 for none). */
    public int standInPermissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** Every chat, system and action-bar message this player received, in order. */
    public List<Component> standInMessages() { return Collections.unmodifiableList(messages); }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return f_8924_; }

    @Override public void m_5661_(Component message, boolean actionBar) { messages.add(message); }
    @Override public void m_213846_(Component message) { messages.add(message); }
    /** sendSystemMessage(text, overlay) */
    public void m_240418_(Component message, boolean overlay) { messages.add(message); }

    // ---- game mode ----
    public GameType standInGameMode() { return gameType; }

    /** setGameMode: abilities follow the mode. */
    public boolean m_143403_(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        var a = m_150110_();
        a.f_35937_ = type == GameType.CREATIVE;
        a.f_35934_ = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.f_35936_ = a.f_35934_;
        if (!a.f_35936_) a.f_35935_ = false;
        a.f_35938_ = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        return true;
    }

    @Override public boolean m_7500_() { return gameType == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameType == GameType.SPECTATOR; }

    public PlayerAdvancements m_8960_() {
        if (advancements == null) advancements = new PlayerAdvancements(this);
        return advancements;
    }

    public Entity m_8954_() { return camera == null ? this : camera; }
    public void m_9213_(@Nullable Entity entity) { camera = entity; }

    // ---- menus ----
    @Override
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != null) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void m_6915_() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        f_36096_ = null;
    }

    // ---- travel between levels ----
    /** teleportTo(level, x, y, z, yRot, xRot): a different level is a dimension change. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_9213_(this);
        m_8127_();
        if (level != m_9236_()) standInMoveToLevel(level);
        m_7678_(x, y, z, yRot, xRot);
        m_5616_(yRot);
    }

    /** changeDimension: to the level's spawn-less same position. */
    @Nullable
    public Entity m_5489_(ServerLevel level) {
        if (level == m_9236_()) return this;
        m_8127_();
        standInMoveToLevel(level);
        return this;
    }

    private void standInMoveToLevel(ServerLevel to) {
        ServerLevel from = m_284548_();
        ResourceKey<Level> fromKey = from.m_46472_();
        m_20153_(); // passengers stay behind, as the game's changeDimension ejects them
        from.standInRemoveEntity(this);
        standInSetLevel(to);
        to.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, to.m_46472_()));
    }

    // ---- respawn ----
    /**
     * restoreFrom(old, keepEverything): Forge keeps only the "PlayerPersisted" part of the persistent data;
     * everything else of the mod's is copied by its own PlayerEvent.Clone handler.
     */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        m_143403_(old.gameType);
        if (keepEverything) {
            m_150109_().m_36006_(old.m_150109_());
            m_21153_(old.m_21223_());
            f_36097_ = old.f_36097_;
            f_36078_ = old.f_36078_;
            f_36079_ = old.f_36079_;
            f_36080_ = old.f_36080_;
        }
        if (old.getPersistentData().m_128441_(PERSISTED_NBT_TAG))
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(PERSISTED_NBT_TAG).m_6426_());
    }

    /**
     * The player object the server puts in place of this one on respawn (death) or on return from the End:
     * same profile and id, restoreFrom, then PlayerEvent.Clone. The server swaps it into its player list and
     * level and posts PlayerRespawnEvent.
     */
    public ServerPlayer standInRespawned(ServerLevel level, boolean keepEverything) {
        ServerPlayer fresh = new ServerPlayer(f_8924_, level, m_36316_());
        fresh.f_8906_ = f_8906_;
        fresh.m_20234_(m_19879_());
        fresh.m_9015_(this, keepEverything);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, this, !keepEverything));
        return fresh;
    }

    // ---- driver actions (what the client would ask the server to do) ----
    /** Uses the item in a hand like a right click in the air: the item's use, then item-use ticking if it has a duration. */
    public InteractionResult standInUseItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> r = stack.m_41682_(m_9236_(), this, hand);
        ItemStack result = r.m_19095_();
        if (result == stack && result.m_41613_() == count && result.m_41779_() <= 0) return r.m_19089_();
        if (r.m_19089_() == InteractionResult.FAIL && result.m_41779_() > 0 && !m_6117_()) return r.m_19089_();
        if (result != stack) m_21008_(hand, result);
        if (result.m_41619_()) m_21008_(hand, ItemStack.f_41583_);
        return r.m_19089_();
    }

    /** Right-clicks an entity with a hand (interactOn). */
    public InteractionResult standInInteract(Entity target, InteractionHand hand) { return m_36157_(target, hand); }

    /** Left-clicks an entity (attack). */
    public void standInAttack(Entity target) { m_5706_(target); }

    /** Right-clicks a block face: PlayerInteractEvent.RightClickBlock; returns whether it was not cancelled. */
    public boolean standInUseOnBlock(InteractionHand hand, BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit));
    }

    /** Breaks a block as this player: BreakEvent (cancellable), then the block is destroyed with drops unless creative. */
    public boolean standInBreakBlock(BlockPos pos) {
        Level level = m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, this))) return false;
        ItemStack tool = m_21205_();
        boolean removed = level.m_46961_(pos, !m_7500_());
        if (removed && !tool.m_41619_()) tool.m_41686_(level, state, pos, this);
        return removed;
    }

    /** Reels in a catch: ItemFishedEvent (cancellable); otherwise the stacks go into the inventory (or drop). */
    public boolean standInFish(List<ItemStack> caught) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.ItemFishedEvent(this, caught, 1))) return false;
        for (ItemStack s : caught) if (!m_150109_().m_36054_(s) && !s.m_41619_()) m_36176_(s, false);
        return true;
    }

    /** Tries to sleep in a bed: PlayerSleepInBedEvent. */
    public void standInSleep(BlockPos bed) {
        MinecraftForge.EVENT_BUS.post(new PlayerSleepInBedEvent(this, java.util.Optional.of(bed)));
    }
}
