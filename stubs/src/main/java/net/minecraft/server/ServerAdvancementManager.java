// Stand-in of Minecraft 1.20.1 (not the game): every advancement found as data/<ns>/advancements/**.json on the classpath.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.StandInClasspath;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads every matching classpath JSON once, at construction, unlike the game's data-pack reload. A
 * later file with an id already seen is skipped.
 */
public class ServerAdvancementManager {
    private static final Pattern FILE = Pattern.compile("data/([^/]+)/advancements/(.+)\\.json");
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        StandInClasspath.read(FILE, (name, text) -> {
            Matcher m = FILE.matcher(name);
            if (!m.matches()) return;
            ResourceLocation id = new ResourceLocation(m.group(1), m.group(2));
            if (!advancements.containsKey(id)) advancements.put(id, parse(id, JsonParser.parseString(text).getAsJsonObject()));
        });
    }

    private static Advancement parse(ResourceLocation id, JsonObject o) {
        ResourceLocation parent = o.has("parent") ? new ResourceLocation(o.get("parent").getAsString()) : null;
        List<String> criteria = new ArrayList<>(o.has("criteria") ? o.getAsJsonObject("criteria").keySet() : Set.of());
        String[][] req;
        if (o.has("requirements")) {
            JsonArray arr = o.getAsJsonArray("requirements");
            req = new String[arr.size()][];
            for (int i = 0; i < arr.size(); i++) {
                JsonArray g = arr.get(i).getAsJsonArray();
                req[i] = new String[g.size()];
                for (int j = 0; j < g.size(); j++) req[i][j] = g.get(j).getAsString();
            }
        } else {
            req = new String[criteria.size()][];
            for (int i = 0; i < criteria.size(); i++) req[i] = new String[]{criteria.get(i)};
        }
        Component title = null;
        String frame = "task";
        boolean announce = true;
        if (o.has("display")) {
            JsonObject d = o.getAsJsonObject("display");
            title = d.has("title") ? text(d.get("title")) : Component.m_237113_(id.toString());
            if (d.has("frame")) frame = d.get("frame").getAsString();
            if (d.has("announce_to_chat")) announce = d.get("announce_to_chat").getAsBoolean();
            if (d.has("hidden") && d.get("hidden").getAsBoolean() && !d.has("announce_to_chat")) announce = true;
        }
        return new Advancement(id, parent, criteria, req, title, frame, announce);
    }

    /** A JSON text component: a string, {"text": ...} or {"translate": ..., "fallback": ..., "with": [...]}. */
    private static Component text(JsonElement e) {
        if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
        if (e.isJsonArray()) {
            var out = Component.m_237119_();
            for (JsonElement x : e.getAsJsonArray()) out.m_7220_(text(x));
            return out;
        }
        JsonObject o = e.getAsJsonObject();
        // Unlike the game, a "fallback" is dropped when "with" is present, and style keys are
        // ignored. An object with neither key gives empty text, where the game reads other content
        // kinds or rejects it.
        var c = o.has("translate")
                ? (o.has("with") ? Component.m_237110_(o.get("translate").getAsString(), withArgs(o.getAsJsonArray("with")))
                : Component.m_264568_(o.get("translate").getAsString(), o.has("fallback") ? o.get("fallback").getAsString() : null))
                : Component.m_237113_(o.has("text") ? o.get("text").getAsString() : "");
        if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(text(x));
        return c;
    }

    private static Object[] withArgs(JsonArray arr) {
        Object[] out = new Object[arr.size()];
        for (int i = 0; i < arr.size(); i++) out[i] = text(arr.get(i));
        return out;
    }

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
}
