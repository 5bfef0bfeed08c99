// Stand-in host (not the game): boots the mod in the stand-in and drives one server with one player and his client.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.StandInModLoader;
import net.minecraftforge.network.StandInConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Host {
    private static Host current;

    private final MinecraftServer server;
    private final String name;
    private final UUID id;
    private final Minecraft client;
    private ServerPlayer player;
    private int taken;

    private Host(MinecraftServer server, ServerPlayer player, Minecraft client) {
        this.server = server;
        this.player = player;
        this.name = player.m_36316_().getName();
        this.id = player.m_20148_();
        this.client = client;
    }

    /** Loads the mod (once per JVM), starts a fresh server (stopping the previous one) and joins the player with his client. */
    public static synchronized Host start(String playerName) {
        StandInModLoader.load();
        if (current != null) current.stop();
        MinecraftServer server = new MinecraftServer();
        server.standInStart();
        ServerPlayer player = server.standInLogin(playerName);
        Minecraft client = Minecraft.standInJoin(server, player);
        StandInConnection.connect(player, client::execute, Runnable::run);
        current = new Host(server, player, client);
        return current;
    }

    public MinecraftServer server() { return server; }
    public Minecraft client() { return client; }

    /** The player's current server object (a new one after respawn or relog). */
    public ServerPlayer player() {
        sync();
        return player;
    }

    /** Follows the player object the server now holds (respawn makes a new one); the client and connection follow. */
    private void sync() {
        ServerPlayer now = server.m_6846_().m_11259_(id);
        if (now == null || now == player) return;
        collectFrom(player);
        player = now;
        taken = 0;
        Minecraft.standInJoin(server, now);
        StandInConnection.connect(now, client::execute, Runnable::run);
    }

    private final List<String> pending = new ArrayList<>();

    private void collectFrom(ServerPlayer p) {
        List<Component> all = p.standInMessages();
        for (int i = taken; i < all.size(); i++) pending.add(all.get(i).getString());
        taken = all.size();
    }

    /** The player's typed chat command; the leading '/' is optional. */
    public void command(String line) {
        ServerPlayer p = player();
        server.standInCommand(p, line);
    }

    /** n times: one server tick, then one client tick and one frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            sync();
            client.standInTick();
            client.standInRender(0f);
        }
    }

    /** Text of every chat and action-bar message the player received since the last call. */
    public List<String> takeMessages() {
        sync();
        collectFrom(player);
        List<String> out = new ArrayList<>(pending);
        pending.clear();
        return out;
    }

    /** The player dies-and-respawns path of the game: a new player object at the spawn (PlayerEvent.Clone, PlayerRespawnEvent). */
    public ServerPlayer respawn() {
        server.standInRespawn(player(), false);
        return player();
    }

    /** The player logs out and back in (a new player object, same id). */
    public ServerPlayer relog() {
        ServerPlayer old = player();
        collectFrom(old);
        client.standInLeave();
        server.standInLogout(old);
        player = server.standInLogin(name);
        taken = 0;
        Minecraft.standInJoin(server, player);
        StandInConnection.connect(player, client::execute, Runnable::run);
        return player;
    }

    public synchronized void stop() {
        client.standInLeave();
        StandInConnection.disconnect();
        server.standInStop();
        if (current == this) current = null;
    }
}
