// Stand-in of Minecraft 1.20.1 (not the game): the spawn packet of an entity: its id and an extra int of data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final Entity entity;
    private final int data;

    public ClientboundAddEntityPacket(Entity entity) { this(entity, 0); }

    public ClientboundAddEntityPacket(Entity entity, int data) {
        this.entity = entity;
        this.data = data;
    }

    /** getId */
    public int m_131496_() { return entity.m_19879_(); }
    /** getData */
    public int m_131509_() { return data; }
    /** Stand-in: the entity this packet spawns. */
    public Entity standInEntity() { return entity; }
}
