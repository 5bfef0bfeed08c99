// Stand-in of Forge 47 (not Forge): the one client connection of the integrated server (set by standin.Host at join).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Consumer;

public final class StandInConnection {
    private static ServerPlayer clientPlayer;
    private static Consumer<Runnable> clientThread = Runnable::run;
    private static Consumer<Runnable> serverThread = Runnable::run;

    private StandInConnection() {}

    /** The server player whose client is present, and how work reaches each side's main thread. */
    public static synchronized void connect(ServerPlayer player, Consumer<Runnable> clientWork, Consumer<Runnable> serverWork) {
        clientPlayer = player;
        clientThread = clientWork == null ? Runnable::run : clientWork;
        serverThread = serverWork == null ? Runnable::run : serverWork;
    }

    public static synchronized void disconnect() { clientPlayer = null; }

    public static synchronized ServerPlayer clientPlayer() { return clientPlayer; }
    public static synchronized Consumer<Runnable> standInClientThread() { return clientThread; }
    public static synchronized Consumer<Runnable> standInServerThread() { return serverThread; }
}
