package com.telrora.skill;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shadow Box — a 27-slot (3×9) chest menu that can only be opened while diving.
 *
 * <ul>
 *   <li>A {@link SimpleContainer} is cached per player, HYDRATED from a
 *       persistent-data NBT list on first access and WRITTEN BACK through the
 *       container listener on every change.</li>
 *   <li>The menu closes by itself as soon as the player stops diving
 *       ({@link #tickOpen}).</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShadowStorage {

    public static final int ROWS = 3;
    public static final int SIZE = 9 * ROWS;

    private static final String KEY = "telrora_shadow_box";
    /**
     * Keyed by UUID rather than by ServerPlayer, because the player entity is replaced on death;
     * entries are dropped on logout and on clone.
     */
    private static final Map<UUID, SimpleContainer> CONTAINERS = new HashMap<>();
    /** Players with OUR storage menu currently open. */
    private static final Set<UUID> OPEN = new HashSet<>();

    private ShadowStorage() {
    }

    /** The player's shadow-box container — read-only peek, no auto-create, no persist. */
    private static SimpleContainer peek(UUID id) {
        return CONTAINERS.get(id);
    }

    /** The player's shadow-box container, hydrated from NBT on first access. */
    public static SimpleContainer get(ServerPlayer player) {
        UUID id = player.m_20148_();
        SimpleContainer cached = CONTAINERS.get(id);
        if (cached != null) return cached;

        SimpleContainer fresh = new SimpleContainer(SIZE);
        // The box is filled before the listener is attached, so loading the saved list does not
        // trigger a write-back.
        fresh.m_7797_(read(player));
        // Write-through: every slot change persists the whole box to NBT, so the
        // storage never depends on catching a logout or death event in time.  The
        // listener dies with the cached container (Clone / LoggedOut drop it).
        // Must NOT capture the ServerPlayer — it is swapped on death/clone.
        final MinecraftServer server = player.m_20194_();
        fresh.m_19164_(source -> {
            if (source instanceof SimpleContainer c) {
                // Each change writes the full box. The listener holds only the server and the
                // UUID, and looks the player up again on every write.
                write(server, id, c.m_7927_());
            }
        });
        CONTAINERS.put(id, fresh);
        return fresh;
    }

    /** Moves as much of {@code stack} as fits INTO the shadow box; returns the amount moved. */
    public static int store(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        SimpleContainer box = get(player);
        // Inserts a copy and shrinks the caller's stack only by what fit. For example, a stack of
        // 64 with room for 40 leaves rest at 24, moved at 40, and the caller's stack at 24.
        ItemStack rest = box.m_19173_(stack.m_41777_());
        int moved = stack.m_41613_() - rest.m_41613_();
        if (moved > 0) stack.m_41774_(moved);
        return moved;
    }

    /** Opens the Shadow Box — only while diving. */
    public static void open(ServerPlayer player) {
        if (!ShadowDive.diving(player)) {
            player.m_5661_(
                    Component.m_237115_("chat.telrora.shadow.box.need_dive")
                            .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        SimpleContainer box = get(player);
        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> ChestMenu.m_39237_(id, inv, box),
                Component.m_237115_("telrora.shadow.box.title")));
        // tickOpen only watches players in this set, so the entry is added only after a menu was
        // actually opened here.
        OPEN.add(player.m_20148_());
    }

    /** Server tick: close our menu the moment the player stops diving. */
    public static void tickOpen(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (!OPEN.contains(id)) return;

        AbstractContainerMenu menu = player.f_36096_;
        // Checks identity against the cached box without creating one. Any other menu, including
        // another chest, counts as closed by the player.
        boolean ours = menu instanceof ChestMenu chest && chest.m_39261_() == peek(id);
        if (!ours) {
            OPEN.remove(id); // closed by the player normally
            return;
        }
        if (!ShadowDive.diving(player)) {
            player.m_6915_();
            OPEN.remove(id);
        }
    }

    // ─── Persistence (write-through on every change + flush at logoff) ───

    private static ListTag read(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // 9 = list tag, 10 = compound tag
        if (root.m_128425_(KEY, 9)) {
            // A missing key, or one stored as a different tag type, gives an empty list, which
            // means an empty box.
            return root.m_128437_(KEY, 10);
        }
        return new ListTag();
    }

    /** Writes straight to the live player looked up by UUID (safe across death/clone). */
    private static void write(MinecraftServer server, UUID id, ListTag tag) {
        if (server == null) return;
        ServerPlayer live = server.m_6846_().m_11259_(id);
        // A player who is not online gets no write; the logout save covers the last state.
        if (live != null) {
            live.getPersistentData().m_128365_(KEY, tag);
        }
    }

    private static void save(ServerPlayer player) {
        SimpleContainer c = CONTAINERS.get(player.m_20148_());
        if (c != null) {
            player.getPersistentData().m_128365_(KEY, c.m_7927_());
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Saved before the cache entry is removed, because after removal the contents exist
            // only in the player's NBT.
            save(player);
            CONTAINERS.remove(player.m_20148_());
            OPEN.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        UUID id = event.getOriginal().m_20148_();
        CompoundTag from = event.getOriginal().getPersistentData();
        if (from.m_128425_(KEY, 9)) {
            // The list is carried onto the new player entity only when one is stored under the
            // key.
            event.getEntity().getPersistentData().m_128365_(KEY, from.m_128423_(KEY).m_6426_());
        }
        // Drop the cache — the next get() hydrates from the (preserved) NBT.
        CONTAINERS.remove(id);
        // Dropping OPEN stops tickOpen from acting on a menu tied to the old entity.
        OPEN.remove(id);
    }
}
