// Stand-in of Minecraft 1.20.1 (not the game): marker of hostile creatures.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
