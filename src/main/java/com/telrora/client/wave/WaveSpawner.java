/*
 * Emits wake nodes into the WakeHandler while the local player dives on a ripple surface, called
 * once per tick. Static prevPos, prevY and wasDiving carry the last tick's state: the first
 * qualifying tick inserts splash nodes, and later ticks at the same block height insert a trail of
 * nodes from the previous position to the current one. Leaving the dive or the surface clears this
 * state, so the next entry splashes again.
 */
package com.telrora.client.wave;

import com.telrora.registry.ModBlocks;
import com.telrora.skill.ShadowDive;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/** Client-only dive wake emitter. */
public final class WaveSpawner {
    private static Vec3 prevPos;
    /**
     * Integer.MIN_VALUE marks no previous height.
     */
    private static int prevY = Integer.MIN_VALUE;
    private static boolean wasDiving;

    private WaveSpawner() {
    }

    public static void reset() {
        prevPos = null;
        prevY = Integer.MIN_VALUE;
        wasDiving = false;
    }

    public static void tick(LocalPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ClientLevel level)) {
            reset();
            return;
        }
        WakeHandler handler = WakeHandler.get();
        // A missing handler returns without clearing state, so spawning continues from the same
        // state once a handler exists.
        if (handler == null)
            return;
        boolean diving = ShadowDive.diving(player);
        if (!diving) {
            wasDiving = false;
            prevPos = null;
            prevY = Integer.MIN_VALUE;
            return;
        }
        if (!onRippleSurface(level, player)) {
            wasDiving = false;
            prevPos = null;
            prevY = Integer.MIN_VALUE;
            return;
        }
        int y = player.m_20183_().m_123342_();
        // Splash nodes are inserted only on the first tick after entering a dive on a ripple
        // surface.
        if (!wasDiving) {
            wasDiving = true;
            for (WakeNode splash : WakeNode.Factory.splashNodes(player, y))
                handler.insert(splash);
        }
        Vec3 curr = new Vec3(player.m_20185_(), y, player.m_20189_());
        // A trail is only drawn when the height is unchanged since the last tick, so moving up or
        // down a block starts a fresh segment without spanning heights.
        if (prevPos != null && prevY == y) {
            // Vertical change is zeroed so len measures horizontal movement only; under 0.001 no
            // trail nodes are made.
            Vec3 d = new Vec3(curr.f_82479_ - prevPos.f_82479_, 0, curr.f_82481_ - prevPos.f_82481_);
            double len = d.m_165924_();
            if (len > 0.001) {
                for (WakeNode node : WakeNode.Factory.thickNodeTrail(prevPos.f_82479_, prevPos.f_82481_, curr.f_82479_,
                        curr.f_82481_, y, WaveConfig.INITIAL_STRENGTH, len, player.m_20205_())) {
                    handler.insert(node);
                }
            }
        }
        // Stored on every qualifying tick, even without movement, so the next trail starts here.
        prevPos = curr;
        prevY = y;
    }

    public static boolean onRippleSurface(ClientLevel level, LocalPlayer player) {
        // The SHADOW_INK block counts directly; otherwise the decision rests on two checks of the
        // fluid state at the player's position.
        if (level.m_8055_(player.m_20183_()).m_60713_(ModBlocks.SHADOW_INK.get()))
            return true;
        FluidState fs = level.m_6425_(player.m_20183_());
        return !fs.m_76178_() && fs.m_76170_();
    }
}
