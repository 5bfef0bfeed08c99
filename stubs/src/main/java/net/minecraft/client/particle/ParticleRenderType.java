// Stand-in of Minecraft 1.20.1 (not the game): particle render groups, by name.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType f_107431_ = named("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType f_107433_ = named("CUSTOM");

    private static ParticleRenderType named(String name) {
        return new ParticleRenderType() {
            @Override
            public String toString() { return name; }
        };
    }
}
