// Stand-in of Minecraft 1.20.1 (not the game): effect category.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
