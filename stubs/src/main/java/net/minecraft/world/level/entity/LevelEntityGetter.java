// Stand-in of Minecraft 1.20.1 (not the game): a level's entities by UUID.
package net.minecraft.world.level.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface LevelEntityGetter<T> {
    /** get(uuid) */
    @Nullable T m_142694_(UUID uuid);
    /** getAll */
    Iterable<T> m_142273_();
}
