// Stand-in of Minecraft 1.20.1 (not the game): the local player, mirroring the server player; keeps its messages.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;
    private final List<Component> messages = new ArrayList<>();
    private Vec3 syncedPos = Vec3.f_82478_, syncedVel = Vec3.f_82478_;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_36316_());
        this.server = server;
        m_20234_(server.m_19879_());
        standInSync();
    }

    public ServerPlayer standInServerPlayer() { return server; }

    // Copy the server player's state (called at the start of each client tick).
    public void standInSync() {
        ServerPlayer s = server;
        f_19854_ = s.f_19854_; f_19855_ = s.f_19855_; f_19856_ = s.f_19856_;
        f_19790_ = s.f_19790_; f_19791_ = s.f_19791_; f_19792_ = s.f_19792_;
        m_6034_(s.m_20185_(), s.m_20186_(), s.m_20189_());
        f_19859_ = s.f_19859_; f_19860_ = s.f_19860_;
        m_146922_(s.m_146908_()); m_146926_(s.m_146909_());
        f_20885_ = s.f_20885_; f_20886_ = s.f_20886_; f_20883_ = s.f_20883_; f_20884_ = s.f_20884_;
        m_20256_(s.m_20184_());
        m_21153_(s.m_21223_());
        m_6853_(s.m_20096_());
        f_19862_ = s.f_19862_;
        f_20916_ = s.f_20916_;
        f_19797_ = s.f_19797_;
        f_19789_ = s.f_19789_;
        m_20260_(s.m_6144_());
        m_6858_(s.m_20142_());
        syncedPos = m_20182_();
        syncedVel = m_20184_();
    }

    // Client code moved the player or changed its velocity this tick: the client is movement-authoritative.
    public void standInForward() {
        if (!m_20182_().equals(syncedPos)) server.m_6034_(m_20185_(), m_20186_(), m_20189_());
        if (!m_20184_().equals(syncedVel) || f_19812_) {
            server.m_20256_(m_20184_());
            server.f_19812_ = true;
            f_19812_ = false;
        }
    }

    @Override
    public Abilities m_150110_() { return server.m_150110_(); }

    @Override
    public boolean m_7500_() { return server.m_7500_(); }

    @Override
    public boolean m_5833_() { return server.m_5833_(); }

    /** isLocalPlayer */
    @Override
    public boolean m_7578_() { return true; }

    @Override
    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }

    // Driver: the attack key with nothing under the crosshair (PlayerInteractEvent.LeftClickEmpty, as the game posts it).
    public void standInSwingAtAir() {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(this));
    }

    // Driver: client-side chat / action-bar messages shown to this player.
    public List<Component> standInMessages() { return messages; }
}
