/*
 * Owns the single telrora:main channel. register binds each message class to an id, a direction,
 * an encoder, a decoder and a handler. The static send methods build messages and route them to
 * one player, to every player or to the server. Sending relies on register having run, and both
 * sides must register the same classes in the same order, because the ids come from that order.
 * Helpers that call sendToServer belong to the client; those that take a ServerPlayer or broadcast
 * belong to the server.
 */
package com.telrora.network;

import com.telrora.adapt.TelroraOptions;
import com.telrora.skill.BlackFlash;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TelroraNetwork {

    /** Protocol revision; both sides must report the same value. */
    private static final String VERSION = "11";

    /**
     * The supplier reports VERSION, and both the client and the server predicate accept only an
     * exact match with it, so a peer reporting any other string fails the check.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("telrora", "main"),
            () -> VERSION,
            v -> VERSION.equals(v),
            v -> VERSION.equals(v));

    private TelroraNetwork() {}

    /**
     * Ids are handed out by id++ in call order starting at 0: LiquidWalkPacket gets 0, MeltPacket
     * 19 and DomainSyncPacket 27, the last of 28 messages. Moving, inserting or removing a
     * registration shifts every later id, so such a change needs a new VERSION.
     */
    public static void register() {
        int id = 0;
        // consumerMainThread schedules each handle method on the game's main thread and marks the
        // packet handled.
        CHANNEL.messageBuilder(LiquidWalkPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(LiquidWalkPacket::encode).decoder(LiquidWalkPacket::new)
                .consumerMainThread(LiquidWalkPacket::handle).add();

        CHANNEL.messageBuilder(JumpTierPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(JumpTierPacket::encode).decoder(JumpTierPacket::new)
                .consumerMainThread(JumpTierPacket::handle).add();

        // PLAY_TO_SERVER entries are client requests and PLAY_TO_CLIENT entries are server
        // updates; each class is registered for one direction only.
        CHANNEL.messageBuilder(SlashRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SlashRequestPacket::encode).decoder(SlashRequestPacket::new)
                .consumerMainThread(SlashRequestPacket::handle).add();

        CHANNEL.messageBuilder(AbilitySelectPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AbilitySelectPacket::encode).decoder(AbilitySelectPacket::new)
                .consumerMainThread(AbilitySelectPacket::handle).add();

        CHANNEL.messageBuilder(CastRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CastRequestPacket::encode).decoder(CastRequestPacket::new)
                .consumerMainThread(CastRequestPacket::handle).add();

        CHANNEL.messageBuilder(CastHoldPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CastHoldPacket::encode).decoder(CastHoldPacket::new)
                .consumerMainThread(CastHoldPacket::handle).add();

        CHANNEL.messageBuilder(BlackFlashPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BlackFlashPacket::encode).decoder(BlackFlashPacket::new)
                .consumerMainThread(BlackFlashPacket::handle).add();

        CHANNEL.messageBuilder(MiningPowerPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MiningPowerPacket::encode).decoder(MiningPowerPacket::new)
                .consumerMainThread(MiningPowerPacket::handle).add();

        CHANNEL.messageBuilder(DarkSightPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DarkSightPacket::encode).decoder(DarkSightPacket::new)
                .consumerMainThread(DarkSightPacket::handle).add();

        CHANNEL.messageBuilder(EatSpeedPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(EatSpeedPacket::encode).decoder(EatSpeedPacket::new)
                .consumerMainThread(EatSpeedPacket::handle).add();

        CHANNEL.messageBuilder(AdaptationHudPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(AdaptationHudPacket::encode).decoder(AdaptationHudPacket::new)
                .consumerMainThread(AdaptationHudPacket::handle).add();

        CHANNEL.messageBuilder(PanelRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PanelRequestPacket::encode).decoder(PanelRequestPacket::new)
                .consumerMainThread(PanelRequestPacket::handle).add();

        CHANNEL.messageBuilder(PanelDataPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PanelDataPacket::encode).decoder(PanelDataPacket::new)
                .consumerMainThread(PanelDataPacket::handle).add();

        CHANNEL.messageBuilder(GlitchStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GlitchStatePacket::encode).decoder(GlitchStatePacket::new)
                .consumerMainThread(GlitchStatePacket::handle).add();

        CHANNEL.messageBuilder(SprintGhostPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SprintGhostPacket::encode).decoder(SprintGhostPacket::new)
                .consumerMainThread(SprintGhostPacket::handle).add();

        CHANNEL.messageBuilder(BlinkRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(BlinkRequestPacket::encode).decoder(BlinkRequestPacket::new)
                .consumerMainThread(BlinkRequestPacket::handle).add();

        CHANNEL.messageBuilder(BlinkStartPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BlinkStartPacket::encode).decoder(BlinkStartPacket::new)
                .consumerMainThread(BlinkStartPacket::handle).add();

        CHANNEL.messageBuilder(TimeSlowCastPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(TimeSlowCastPacket::encode).decoder(TimeSlowCastPacket::new)
                .consumerMainThread(TimeSlowCastPacket::handle).add();

        CHANNEL.messageBuilder(TimeSlowPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(TimeSlowPacket::encode).decoder(TimeSlowPacket::new)
                .consumerMainThread(TimeSlowPacket::handle).add();

        CHANNEL.messageBuilder(MeltPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MeltPacket::encode).decoder(MeltPacket::new)
                .consumerMainThread(MeltPacket::handle).add();

        CHANNEL.messageBuilder(AbilityCyclePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AbilityCyclePacket::encode).decoder(AbilityCyclePacket::new)
                .consumerMainThread(AbilityCyclePacket::handle).add();

        CHANNEL.messageBuilder(WarpFxPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(WarpFxPacket::encode).decoder(WarpFxPacket::new)
                .consumerMainThread(WarpFxPacket::handle).add();

        CHANNEL.messageBuilder(ShadowStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ShadowStatePacket::encode).decoder(ShadowStatePacket::new)
                .consumerMainThread(ShadowStatePacket::handle).add();

        // DomainRequestPacket and DomainChargePacket decode through a static decode method instead
        // of a constructor; any function from the buffer to the message fits the decoder slot.
        CHANNEL.messageBuilder(DomainRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(DomainRequestPacket::encode).decoder(DomainRequestPacket::decode)
                .consumerMainThread(DomainRequestPacket::handle).add();

        CHANNEL.messageBuilder(LaunchPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(LaunchPacket::encode).decoder(LaunchPacket::new)
                .consumerMainThread(LaunchPacket::handle).add();

        CHANNEL.messageBuilder(ShadowBoxPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ShadowBoxPacket::encode).decoder(ShadowBoxPacket::new)
                .consumerMainThread(ShadowBoxPacket::handle).add();

        CHANNEL.messageBuilder(DomainChargePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(DomainChargePacket::encode).decoder(DomainChargePacket::decode)
                .consumerMainThread(DomainChargePacket::handle).add();

        CHANNEL.messageBuilder(DomainSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DomainSyncPacket::encode).decoder(DomainSyncPacket::new)
                .consumerMainThread(DomainSyncPacket::handle).add();
    }

    /**
     * mask & 0xFF widens the signed byte to 0..255, so a mask of (byte) 0x80, which is -128, is
     * sent as 128.
     */
    public static void sendLiquidWalk(ServerPlayer player, byte mask) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LiquidWalkPacket(mask & 0xFF));
    }

    /**
     * PacketDistributor.PLAYER.with takes a supplier of the target player; every single-player
     * sender below uses this pattern to reach only that player's connection.
     */
    public static void sendJumpTier(ServerPlayer player, int tiers) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new JumpTierPacket(tiers));
    }

    /**
     * On that player's client the value ends up in MiningAdaptation.setClient, through
     * MiningPowerPacket.handle.
     */
    public static void sendMiningPower(ServerPlayer player, int percent) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MiningPowerPacket(percent));
    }

    /**
     * This sender, like sendHud and sendPanelData, takes a packet the caller has already built and
     * only routes it.
     */
    public static void sendDarkSight(ServerPlayer player, DarkSightPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendEatSpeed(ServerPlayer player, int percent) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new EatSpeedPacket(percent));
    }

    /** Client-side: tell the server the selected ability slot. */
    public static void sendAbilitySelect(int slot) {
        // The sendToServer helpers carry no player argument; the message leaves over the local
        // client's connection.
        CHANNEL.sendToServer(new AbilitySelectPacket(slot));
    }

    /** Client-side: request a cast. */
    public static void sendCastRequest() {
        CHANNEL.sendToServer(new CastRequestPacket());
    }

    /** Client-side: report the cast-hold state and its progress. */
    public static void sendCastHold(boolean start, float progress) {
        CHANNEL.sendToServer(new CastHoldPacket(start, progress));
    }

    /** Server-side: open the client's black-flash timing zone with the given width. */
    public static void sendBlackFlashZone(ServerPlayer player, float width) {
        // The zone center is always BlackFlash.CENTER; callers choose only the width.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new BlackFlashPacket(BlackFlash.CENTER, width));
    }

    /** Client-side: request a slash. */
    public static void sendSlashRequest() {
        CHANNEL.sendToServer(new SlashRequestPacket());
    }

    public static void sendHud(ServerPlayer player, AdaptationHudPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * On the server, PanelRequestPacket.handle acts only when the context has a sending player.
     */
    public static void sendPanelRequest(PanelRequestPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendPanelData(ServerPlayer player, PanelDataPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /** Glitch intensity, sent together with the player's own glitch scale. */
    public static void sendGlitchState(ServerPlayer player, float base) {
        // This builds the same message type as sendGlitchPulse, but with the caller's base and
        // false where the pulse passes true. Both take the scale from TelroraOptions.glitchScale
        // for the receiving player, so each player gets their own setting.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new GlitchStatePacket(base, false, TelroraOptions.glitchScale(player)));
    }

    /** Toggles the sprint-ghost effect on the client. */
    public static void sendSprintGhost(ServerPlayer player, boolean on) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SprintGhostPacket(on));
    }

    /** One-shot glitch pulse at the player's glitch scale; intensity -1 marks it as a pulse. */
    public static void sendGlitchPulse(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new GlitchStatePacket(GlitchStatePacket.NO_BASE, true, TelroraOptions.glitchScale(player)));
    }

    public static void sendBlinkRequest(Vec3 target) {
        CHANNEL.sendToServer(new BlinkRequestPacket(target));
    }

    /** Tells the player's client that a blink toward {@code target} started. */
    public static void sendBlinkStart(ServerPlayer player, Vec3 target) {
        // Only the blinking player's client is told; the target vector is passed to
        // BlinkStartPacket as given.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BlinkStartPacket(target));
    }

    /** Client-side: request the time-slow cast. */
    public static void sendTimeSlowCast() {
        CHANNEL.sendToServer(new TimeSlowCastPacket());
    }

    /** Time-slow state to every online player. */
    public static void broadcastTimeSlow(ServerPlayer from, boolean active, Vec3 center,
                                         UUID owner, String dimension) {
        // If from has no server, the method returns without sending anything.
        MinecraftServer server = from.m_20194_();
        if (server == null) return;
        // One packet object is built and reused for every send, because none of its fields depends
        // on the recipient.
        TimeSlowPacket pkt = new TimeSlowPacket(active, center, owner, dimension);
        // This sends per player through PLAYER rather than through ALL, looping over the players
        // returned by m_6846_().m_11314_() on that server.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
        }
    }

    /** Melt FX to all players; null or empty position lists are skipped. */
    public static void broadcastMelt(long[] positions) {
        // A non-empty array longer than MeltPacket.MAX_ENTRIES (512) makes the receiving decoder
        // throw, so batches must stay at or below that size.
        if (positions == null || positions.length == 0) return;
        // ALL.noArg reaches every connected player. MeltPacket keeps a reference to this array
        // rather than a copy.
        CHANNEL.send(PacketDistributor.ALL.noArg(), new MeltPacket(positions));
    }

    /** Client-side: cycle the selected ability by {@code delta}. */
    public static void sendAbilityCycle(int delta) {
        CHANNEL.sendToServer(new AbilityCyclePacket(delta));
    }

    /** Warp FX between two points, for one player. */
    public static void sendWarpFx(ServerPlayer player, double fromX, double fromY, double fromZ,
                                  double toX, double toY, double toZ) {
        // The six coordinates are passed to WarpFxPacket in from-then-to order, and only this
        // player's client receives the effect.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new WarpFxPacket(fromX, fromY, fromZ, toX, toY, toZ));
    }

    /** Shadow-dive state of an entity, to all players. */
    public static void broadcastShadowState(int entityId, boolean diving) {
        // Every connected player gets the state. A client whose own player has this entity id also
        // refreshes that player's dimensions in ShadowStatePacket.handle.
        CHANNEL.send(PacketDistributor.ALL.noArg(), new ShadowStatePacket(entityId, diving));
    }

    /** Shadow-dive state of an entity, to one player. */
    public static void sendShadowState(ServerPlayer player, int entityId, boolean diving) {
        // This is the same message as broadcastShadowState, delivered to one player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ShadowStatePacket(entityId, diving));
    }

    /** Client-side: release a charged launch. */
    public static void sendLaunch(float charge) {
        // charge is passed to LaunchPacket as given.
        CHANNEL.sendToServer(new LaunchPacket(charge));
    }

    /** Client-side: request the shadow box. */
    public static void sendShadowBox() {
        CHANNEL.sendToServer(new ShadowBoxPacket());
    }

    /** Client-side: request the domain. */
    public static void sendDomainRequest() {
        CHANNEL.sendToServer(new DomainRequestPacket());
    }

    /** Client-side: start or stop charging the domain. */
    public static void sendDomainCharge(boolean on) {
        // on is true to start charging and false to stop.
        CHANNEL.sendToServer(new DomainChargePacket(on));
    }

    /** Server-side: tell one client whether its domain is open. */
    public static void sendDomainSync(ServerPlayer player, boolean open) {
        // open is carried as given in DomainSyncPacket to that single client.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DomainSyncPacket(open));
    }
}
