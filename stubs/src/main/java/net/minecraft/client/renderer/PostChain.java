// Stand-in of Minecraft 1.20.1 (not the game): a post chain read from its json (passes by program name); draws nothing.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;

public class PostChain implements AutoCloseable {
    private final List<PostPass> f_110009_ = new ArrayList<>();
    private int screenWidth;
    private int screenHeight;
    private float lastPartialTick;

    // Stand-in: a chain whose json is not on the classpath has no passes (a broken json still throws).
    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget,
                     ResourceLocation location) throws IOException, JsonSyntaxException {
        this.screenWidth = screenTarget == null ? 0 : screenTarget.f_83915_;
        this.screenHeight = screenTarget == null ? 0 : screenTarget.f_83916_;
        ResourceProvider provider = resourceManager != null ? resourceManager : new ResourceProvider() {};
        try (InputStream in = provider.standInOpen(location)) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!json.has("passes")) return;
            for (JsonElement e : json.getAsJsonArray("passes")) {
                String program = e.getAsJsonObject().get("name").getAsString();
                // Only each pass's name is read, and the screen target is both its input and
                // output; the game also reads targets, input and output names, and uniforms.
                f_110009_.add(new PostPass(resourceManager, program, screenTarget, screenTarget));
            }
        } catch (IllegalStateException | NullPointerException e) {
            throw new JsonSyntaxException("Invalid post chain " + location, e);
        }
    }

    public void m_110025_(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void m_110023_(float partialTick) {
        lastPartialTick = partialTick;
        // Passes get the raw partial tick; the game feeds them its running time, kept under 20
        // ticks and divided by 20.
        for (PostPass pass : f_110009_) pass.m_110065_(partialTick);
    }

    // Stand-in: the size set by resize and the partial tick of the last process.
    public int standInWidth() { return screenWidth; }
    public int standInHeight() { return screenHeight; }
    public float standInLastPartialTick() { return lastPartialTick; }
    public List<PostPass> standInPasses() { return java.util.Collections.unmodifiableList(f_110009_); }

    @Override
    public void close() {
        for (PostPass pass : f_110009_) pass.close();
    }
}
