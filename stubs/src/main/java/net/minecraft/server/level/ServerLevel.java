// Stand-in of Minecraft 1.20.1 (not the game): a server-side dimension; its tick() advances time, runs due block ticks
// and ticks its entities; sendParticles reaches the client as the game's particle packet does.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.StandInConnection;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    // scheduled block ticks: (position, block) -> due game time; one pending tick per position and block
    private final Map<BlockTick, Long> blockTicks = new LinkedHashMap<>();

    private record BlockTick(BlockPos pos, Block block) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : standInEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** addDuringPortalTeleport: a player arriving from another level (EntityJoinLevelEvent as for any entity) */
    public void m_8817_(ServerPlayer player) { m_7967_(player); }

    /** removePlayerImmediately: marks the player removed and takes it out now (EntityLeaveLevelEvent) */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        player.m_142687_(reason);
        standInRemoveEntity(player);
    }

    /** getEntity(uuid) */
    @Nullable public Entity m_8791_(UUID uuid) { return m_142646_().m_142694_(uuid); }

    /** scheduleTick(pos, block, delay): the block's tick runs after {@code delay} ticks if the position still holds it */
    public void m_186460_(BlockPos pos, Block block, int delay) {
        blockTicks.putIfAbsent(new BlockTick(pos.m_7949_(), block), m_46467_() + delay);
    }

    /** Stand-in: whether a block tick is pending at the position for the block. */
    public boolean standInHasBlockTick(BlockPos pos, Block block) { return blockTicks.containsKey(new BlockTick(pos.m_7949_(), block)); }

    /** sendParticles: each player's client adds them to its level, on its main thread; returns the number of players it reaches.
     *  count 0: one particle with motion (dx, dy, dz) * speed; else count ones, spread by gaussian * (dx, dy, dz), gaussian * speed motion. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        List<ServerPlayer> players = m_6907_();
        if (players.contains(StandInConnection.clientPlayer())) StandInConnection.standInClientThread().accept(() -> {
            Level client = Minecraft.m_91087_().f_91073_;
            RandomSource r = client.f_46441_;
            if (count == 0) client.m_7106_(particle, x, y, z, dx * speed, dy * speed, dz * speed);
            for (int i = 0; i < count; i++)
                client.m_7106_(particle, x + r.m_188583_() * dx, y + r.m_188583_() * dy, z + r.m_188583_() * dz,
                        r.m_188583_() * speed, r.m_188583_() * speed, r.m_188583_() * speed);
        });
        return players.size();
    }

    /** Stand-in: one server tick of this level: time, due block ticks, entities, then removed entities leave. */
    public void tick() {
        gameTime++;
        dayTime++;
        runBlockTicks();
        for (Entity e : standInEntities()) {
            if (e.m_213877_()) continue;
            Entity vehicle = e.m_20202_();
            if (vehicle != null) {
                if (!vehicle.m_213877_() && vehicle.m_20363_(e)) continue; // ticked after its vehicle
                e.m_8127_();
            }
            m_8647_(e);
        }
        standInSweepRemoved();
    }

    private void runBlockTicks() {
        long now = m_46467_();
        List<BlockTick> due = new ArrayList<>();
        for (Iterator<Map.Entry<BlockTick, Long>> it = blockTicks.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<BlockTick, Long> e = it.next();
            if (e.getValue() <= now) { due.add(e.getKey()); it.remove(); }
        }
        for (BlockTick t : due) {
            BlockState state = m_8055_(t.pos());
            if (state.m_60713_(t.block())) t.block().m_213897_(state, this, t.pos(), f_46441_);
        }
    }

    /** tickNonPassenger: old position, tickCount++, tick (LivingEntity's tick posts LivingTickEvent), then its passengers */
    public void m_8647_(Entity entity) {
        entity.m_146867_();
        entity.f_19797_++;
        entity.m_8119_();
        for (Entity p : new ArrayList<>(entity.m_20197_())) tickPassenger(entity, p);
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.m_213877_() || passenger.m_20202_() != vehicle) {
            passenger.m_8127_();
            return;
        }
        passenger.m_146867_();
        passenger.f_19797_++;
        passenger.m_8119_();
        for (Entity p : new ArrayList<>(passenger.m_20197_())) tickPassenger(passenger, p);
    }
}
