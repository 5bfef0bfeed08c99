// Stand-in of Minecraft 1.20.1 (not the game): coloured dust particle parameters.
package net.minecraft.core.particles;

import org.joml.Vector3f;

import net.minecraft.network.FriendlyByteBuf;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    /** getColor */
    public Vector3f m_252837_() { return color; }
    /** getScale */
    public float m_175813_() { return scale; }

    public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123811_; }

    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(color.x());
        buf.writeFloat(color.y());
        buf.writeFloat(color.z());
        buf.writeFloat(scale);
    }

    public String m_5942_() {
        return String.format(java.util.Locale.ROOT, "minecraft:dust %.2f %.2f %.2f %.2f", color.x(), color.y(), color.z(), scale);
    }
}
