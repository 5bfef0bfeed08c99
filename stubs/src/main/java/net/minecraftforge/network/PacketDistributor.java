// Stand-in of Forge 47 (not Forge): message targets (PLAYER, ALL, SERVER ...).
package net.minecraftforge.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Only PLAYER and ALL are given here, while Forge's distributor also offers targets such as
 * SERVER, DIMENSION, NEAR and TRACKING_ENTITY.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, p -> () -> List.of(p.get()));
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, v -> PacketDistributor::allPlayers);

    private final NetworkDirection direction;
    private final Function<Supplier<T>, Supplier<List<ServerPlayer>>> targets;

    private PacketDistributor(NetworkDirection direction, Function<Supplier<T>, Supplier<List<ServerPlayer>>> targets) {
        this.direction = direction;
        this.targets = targets;
    }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = MinecraftServer.standInCurrent();
        return server == null ? List.of() : List.copyOf(server.m_6846_().m_11314_());
    }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(direction, targets.apply(input)); }
    public PacketTarget noArg() { return new PacketTarget(direction, targets.apply(() -> null)); }

    /** Where one send goes; the players are resolved at send time. */
    public static class PacketTarget {
        private final NetworkDirection direction;
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(NetworkDirection direction, Supplier<List<ServerPlayer>> players) {
            this.direction = direction;
            this.players = players;
        }

        public NetworkDirection getDirection() { return direction; }
        public List<ServerPlayer> standInPlayers() { return players.get(); }
    }
}
