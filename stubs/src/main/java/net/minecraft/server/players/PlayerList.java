// Stand-in of Minecraft 1.20.1 (not the game): the server's online players.
package net.minecraft.server.players;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.*;

/**
 * Tracks online players and advancement progress by id. Unlike the game, removing a player keeps
 * its progress.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Map<Advancement, AdvancementProgress>> advancementProgress = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }

    /** getPlayer(uuid) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** broadcastSystemMessage(text, overlay) */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (overlay) p.m_5661_(message, true);
            else p.m_213846_(message);
        }
    }

    /** Stand-in: the advancement progress of a player id (kept across respawns). */
    public Map<Advancement, AdvancementProgress> standInAdvancementProgress(UUID id) {
        return advancementProgress.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    public void standInAdd(ServerPlayer p) { players.add(p); }
    public void standInRemove(ServerPlayer p) { players.remove(p); }

    public void standInReplace(ServerPlayer old, ServerPlayer fresh) {
        int i = players.indexOf(old);
        if (i >= 0) players.set(i, fresh);
        else players.add(fresh);
    }
}
