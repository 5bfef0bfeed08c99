// Stand-in of Minecraft 1.20.1 (not the game): the integrated server: overworld, nether, end, players, ticks.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    /** Loot tables the stand-in loads (each passes through LootTableLoadEvent). */
    private static final List<ResourceLocation> LOOT_TABLES = List.of(new ResourceLocation("minecraft", "chests/end_city_treasure"));
    private static volatile MinecraftServer current;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** What the game's player files keep across logout and login: the saved entity data and the inventory. */
    private final Map<UUID, ServerPlayer> loggedOut = new HashMap<>();
    private ServerAdvancementManager advancements;
    private Commands commands;
    private int tickCount;
    private boolean running;
    /** Where players log in and respawn (block position; the player stands on its centre). */
    public double standInSpawnX = 0.5, standInSpawnY = 64.0, standInSpawnZ = 0.5;

    public MinecraftServer() {
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_))
            levels.put(key, new ServerLevel(this, key));
    }

    /** The running server (null when none runs). */
    public static MinecraftServer standInCurrent() { return current; }

    /** Loads data (advancements, loot tables), commands (RegisterCommandsEvent), then starting and started events. */
    public void standInStart() {
        if (running) return;
        current = this;
        advancements = new ServerAdvancementManager();
        for (ResourceLocation id : LOOT_TABLES) {
            LootTableLoadEvent event = new LootTableLoadEvent(id, new LootTable());
            lootTables.put(id, MinecraftForge.EVENT_BUS.post(event) ? new LootTable() : event.getTable());
        }
        commands = new Commands(Commands.CommandSelection.INTEGRATED);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Logs every player out, then stopping and stopped events. */
    public void standInStop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : new ArrayList<>(playerList.m_11314_())) standInLogout(p);
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (current == this) current = null;
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return Collections.unmodifiableCollection(levels.values()); }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** getAdvancements */
    public ServerAdvancementManager m_129889_() { return advancements; }
    /** getCommands */
    public Commands m_129892_() { return commands; }
    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** Stand-in: a loot table the server loaded (after LootTableLoadEvent), null if unknown. */
    public LootTable standInLootTable(ResourceLocation id) { return lootTables.get(id); }

    /** Work for the server thread: runs at the start of the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: ServerTickEvent START, queued work, each level (players' PlayerTickEvent START/END around it), END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        tickCount++;
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            List<ServerPlayer> players = new ArrayList<>(level.m_6907_());
            for (ServerPlayer p : players) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            level.tick();
            for (ServerPlayer p : players)
                if (playerList.m_11314_().contains(p))
                    MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    /** A player logs in: made in the overworld at the spawn, added to the level and list, PlayerLoggedInEvent. */
    public ServerPlayer standInLogin(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = m_129783_();
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id, name));
        player.f_8906_ = new ServerGamePacketListenerImpl(this, player);
        player.m_7678_(standInSpawnX, standInSpawnY, standInSpawnZ, 0.0F, 0.0F);
        ServerPlayer before = loggedOut.remove(id);
        if (before != null) {
            player.m_20258_(before.m_20240_(new net.minecraft.nbt.CompoundTag()));
            player.m_150109_().m_36006_(before.m_150109_());
        }
        playerList.standInAdd(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player logs out: PlayerLoggedOutEvent, then it leaves its level and the list. */
    public void standInLogout(ServerPlayer player) {
        if (!playerList.m_11314_().contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().m_143261_(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        playerList.standInRemove(player);
        loggedOut.put(player.m_20148_(), player);
    }

    /**
     * Respawn after death (endConquered false) or the return from the End (true): a new player object
     * (PlayerEvent.Clone) replaces the old one at the overworld spawn, then PlayerRespawnEvent.
     */
    public ServerPlayer standInRespawn(ServerPlayer old, boolean endConquered) {
        ServerLevel level = m_129783_();
        ServerPlayer fresh = old.standInRespawned(level, endConquered);
        old.m_284548_().m_143261_(old, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        if (fresh.f_8906_ != null) fresh.f_8906_.f_9743_ = fresh;
        fresh.m_7678_(standInSpawnX, standInSpawnY, standInSpawnZ, 0.0F, 0.0F);
        playerList.standInReplace(old, fresh);
        level.m_7967_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, endConquered));
        return fresh;
    }

    /** Stand-in: runs a line the player typed (leading '/' optional); replies reach the player. */
    public int standInCommand(ServerPlayer player, String line) {
        return commands.m_230957_(CommandSourceStack.standInOf(player), line);
    }
}
