// Stand-in of Minecraft 1.20.1 (not the game): a synced value type (copy only; no wire format).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
    default T m_7020_(T value) { return value; }
}
