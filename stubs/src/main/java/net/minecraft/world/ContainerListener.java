// Stand-in of Minecraft 1.20.1 (not the game): told when a SimpleContainer changes.
package net.minecraft.world;

public interface ContainerListener {
    /** containerChanged */
    void m_5757_(Container container);
}
