// Stand-in of Forge 47 (not Forge): a message channel: every send is encoded to bytes, decoded and handled on the receiving side.
package net.minecraftforge.network.simple;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.StandInConnection;

import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private record Entry<M>(Class<M> type, int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer,
                            boolean mainThread) {}

    private final ResourceLocation name;
    private final String version;
    private final Map<Class<?>, Entry<?>> byClass = new HashMap<>();
    private final Map<Integer, Entry<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    public ResourceLocation standInName() { return name; }
    public String standInVersion() { return version; }
    public int standInMessageCount() { return byId.size(); }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) { return new MessageBuilder<>(this, type, id, null); }
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    private synchronized <M> void add(Entry<M> e) {
        if (byId.containsKey(e.id)) throw new IllegalStateException("Duplicate message id " + e.id + " on " + name);
        // Forge accepts a message without an encoder or decoder; here a missing one fails at
        // registration.
        if (e.encoder == null || e.decoder == null || e.consumer == null)
            throw new IllegalStateException("Message " + e.type.getName() + " lacks an encoder, decoder or consumer");
        byClass.put(e.type, e);
        byId.put(e.id, e);
    }

    @SuppressWarnings("unchecked")
    private synchronized <M> Entry<M> entry(M msg) {
        Entry<M> e = (Entry<M>) byClass.get(msg.getClass());
        if (e == null) throw new IllegalArgumentException("Message " + msg.getClass().getName() + " is not registered on " + name);
        return e;
    }

    /** Encodes with the message's id first, then decodes as the receiving side would. */
    @SuppressWarnings("unchecked")
    private <M> M roundTrip(Entry<M> e, M msg) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(e.id);
        e.encoder.accept(msg, buf);
        Entry<M> back = (Entry<M>) byId.get(buf.m_130242_());
        M decoded = back.decoder.apply(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Message " + e.type.getSimpleName() + " left " + buf.readableBytes() + " unread bytes");
        return decoded;
    }

    private <M> void deliver(Entry<M> e, M decoded, NetworkDirection dir, ServerPlayer sender, Consumer<Runnable> thread) {
        NetworkEvent.Context ctx = new NetworkEvent.Context(dir, sender, thread);
        // A network-thread consumer runs at once on the sender's thread here, where Forge calls it
        // on the network thread.
        if (e.mainThread) thread.accept(() -> e.consumer.accept(decoded, () -> ctx));
        else e.consumer.accept(decoded, () -> ctx);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        Entry<M> e = entry(msg);
        checkDirection(e, NetworkDirection.PLAY_TO_CLIENT);
        ServerPlayer client = StandInConnection.clientPlayer();
        // Every target's copy is encoded and decoded, yet only the connected client's player
        // receives the message; a send to any other player ends after the round trip.
        for (ServerPlayer p : target.standInPlayers()) {
            M decoded = roundTrip(e, msg);       // each connection gets its own bytes
            if (p != null && p == client) deliver(e, decoded, NetworkDirection.PLAY_TO_CLIENT, null, clientThread());
        }
    }

    public <M> void sendToServer(M msg) {
        Entry<M> e = entry(msg);
        checkDirection(e, NetworkDirection.PLAY_TO_SERVER);
        M decoded = roundTrip(e, msg);
        ServerPlayer sender = StandInConnection.clientPlayer();
        if (sender == null) return;              // no connection: nothing arrives
        deliver(e, decoded, NetworkDirection.PLAY_TO_SERVER, sender, serverThread());
    }

    private static void checkDirection(Entry<?> e, NetworkDirection dir) {
        if (e.direction != null && e.direction != dir)
            throw new IllegalStateException("Message " + e.type.getSimpleName() + " is " + e.direction + ", sent as " + dir);
    }

    private static Consumer<Runnable> clientThread() { return StandInConnection.standInClientThread(); }
    private static Consumer<Runnable> serverThread() { return StandInConnection.standInServerThread(); }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;
        private boolean mainThread;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> c) { consumer = c; mainThread = true; return this; }
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> c) { consumer = c; mainThread = false; return this; }

        public void add() { channel.add(new Entry<>(type, id, direction, encoder, decoder, consumer, mainThread)); }
    }
}
