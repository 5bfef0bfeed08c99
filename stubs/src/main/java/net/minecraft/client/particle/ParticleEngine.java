// Stand-in of Minecraft 1.20.1 (not the game): makes particles from the registered providers (a plain sprite one for vanilla types), ticks them, renders into a counting buffer.
package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;

public class ParticleEngine {
    private ClientLevel level;
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final BufferBuilder buffer = new BufferBuilder(256);

    public ParticleEngine() {
    }

    public void m_107342_(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) provider(options.m_6012_());
        if (provider == null) return null;
        // Falls back to the client level when none was set; the game always passes its own level
        // field.
        ClientLevel at = level != null ? level : Minecraft.m_91087_().f_91073_;
        Particle p = provider.m_6966_(options, at, x, y, z, xd, yd, zd);
        if (p != null) m_107344_(p);
        return p;
    }

    public void m_107344_(Particle particle) {
        // Added straight to the live list with no cap; the game queues new particles until the end
        // of its tick and keeps at most 16384 per render type, dropping the oldest.
        particles.add(particle);
    }

    // One tick of every particle; the removed ones are dropped. Particles added meanwhile wait for the next tick.
    public void m_107388_() {
        for (Particle p : new ArrayList<>(particles)) p.m_5989_();
        particles.removeIf(p -> p.f_107220_);
    }

    // Stand-in: render every particle into a counting buffer; returns the vertices emitted.
    public int standInRender(Camera camera, float partialTick) {
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
        for (Particle p : new ArrayList<>(particles)) p.m_5744_(buffer, camera, partialTick);
        return buffer.standInEnd();
    }

    public List<Particle> standInParticles() { return particles; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ParticleProvider<?> provider(ParticleType<?> type) {
        ParticleProvider<?> known = providers.get(type);
        if (known != null) return known;
        // Providers are looked up and cached on first use. The game registers them all up front,
        // and vanilla types come with their own particle classes. Here those become one plain
        // sprite particle.
        Object reg = RegisterParticleProvidersEvent.standInProviders().get(type);
        ParticleProvider<?> made = null;
        if (reg instanceof ParticleProvider<?> direct) made = direct;
        else if (reg instanceof SpriteParticleRegistration registration) made = registration.m_107419_(sprites(type));
        else if (isVanilla(type)) made = vanilla(sprites(type)); // the game's own types have their providers
        if (made != null) providers.put(type, made);
        return made;
    }

    private static boolean isVanilla(ParticleType<?> type) {
        ResourceLocation key = BuiltInRegistries.f_257034_.m_7981_(type);
        return key != null && key.m_135827_().equals("minecraft");
    }

    // A vanilla particle: one sprite, moving by the given velocity until its lifetime ends.
    private static ParticleProvider<ParticleOptions> vanilla(SpriteSet sprites) {
        return (options, level, x, y, z, xd, yd, zd) -> {
            TextureSheetParticle p = new TextureSheetParticle(level, x, y, z, xd, yd, zd) {
                @Override
                public ParticleRenderType m_7556_() { return ParticleRenderType.f_107431_; }
            };
            p.m_108339_(sprites);
            return p;
        };
    }

    // The sprites named in assets/<ns>/particles/<name>.json, or one sprite named after the type.
    private static SpriteSet sprites(ParticleType<?> type) {
        ResourceLocation key = BuiltInRegistries.f_257034_.m_7981_(type);
        List<TextureAtlasSprite> list = new ArrayList<>();
        if (key != null) {
            String file = "assets/" + key.m_135827_() + "/particles/" + key.m_135815_() + ".json";
            try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(file)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement e : json.getAsJsonArray("textures"))
                        list.add(new TextureAtlasSprite(new ResourceLocation(e.getAsString()), 0F, 1F, 0F, 1F));
                }
            } catch (Exception ignored) {
                list.clear();
            }
        }
        if (list.isEmpty()) list.add(new TextureAtlasSprite(key != null ? key : new ResourceLocation("missingno"), 0F, 1F, 0F, 1F));
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite m_5819_(int age, int lifetime) {
                // Clamped, and lifetime counts as at least 1; the game indexes age * (size - 1) /
                // lifetime with no clamp.
                return list.get(Math.max(0, Math.min(list.size() - 1, age * (list.size() - 1) / Math.max(1, lifetime))));
            }

            @Override
            public TextureAtlasSprite m_213979_(RandomSource random) {
                return list.get(random.m_188503_(list.size()));
            }
        };
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
