// Stand-in of Minecraft 1.20.1 (not the game): client view of a server level: same blocks and entities,
// except that the local player stands in for its server player.
package net.minecraft.client.multiplayer;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private LocalPlayer localPlayer;

    public ClientLevel(ServerLevel server) {
        super(server);
        this.server = server;
    }

    public ServerLevel standInServerLevel() { return server; }

    public void standInSetLocalPlayer(LocalPlayer player) { this.localPlayer = player; }

    @Override
    public List<Entity> standInEntities() {
        List<Entity> out = super.standInEntities();
        if (localPlayer != null) out.replaceAll(e -> e == localPlayer.standInServerPlayer() ? localPlayer : e);
        return out;
    }

    /** tickNonPassenger: old position, tickCount++, tick (the stand-in has no client copies of entities to tick). */
    public void m_104639_(Entity entity) {
        entity.m_146867_();
        entity.f_19797_++;
        entity.m_8119_();
    }

    // addParticle: made by the client's particle engine from the registered providers.
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }

    @Override
    @Nullable
    public Entity m_6815_(int id) {
        if (localPlayer != null && id == localPlayer.m_19879_()) return localPlayer;
        return super.m_6815_(id);
    }
}
