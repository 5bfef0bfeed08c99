// Stand-in of Minecraft 1.20.1 (not the game): a damage type (message id and food exhaustion; scaling/effects are not modelled).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) { this(msgId, 0.0F); }
}
