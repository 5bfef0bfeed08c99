// Stand-in of Minecraft 1.20.1 (not the game): something with an owner, found among the level's players by UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface OwnableEntity {
    @Nullable UUID m_21805_();

    Level m_9236_();

    @Nullable
    default LivingEntity m_269323_() {
        UUID id = m_21805_();
        if (id == null) return null;
        for (Player p : m_9236_().m_6907_()) if (id.equals(p.m_20148_())) return p;
        return null;
    }
}
