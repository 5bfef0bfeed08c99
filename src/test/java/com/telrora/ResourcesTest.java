/*
 * Cross-checks the mod's Java sources and resource files read from disk. Every translation key
 * that the code or the JSON data names must exist in en_us.json, and the mixin config must list
 * each mixin source file once, with client-side targets under client. code strips comments from
 * all sources before the regex scans, so a key that appears only inside a comment is not required.
 * collect walks JSON for translate and subtitle values, and names checks registry entries and
 * requires their lang keys.
 */
package com.telrora;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrora.adapt.AdaptationKeys;
import com.telrora.adapt.AnalyzeTag;
import com.telrora.adapt.TelroraOptions;
import com.telrora.adapt.Track;
import com.telrora.skill.BladeAbilities;
import com.telrora.skill.CrackPool;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class ResourcesTest {
    /**
     * Both roots start with "..", so they resolve against the directory the tests run in, one
     * level below the project folder that holds src.
     */
    static final Path SRC = Path.of("../src/main/java/com/telrora");
    static final Path RES = Path.of("../src/main/resources");

    static String read(Path p) {
        // Rethrows as UncheckedIOException so callers need not declare IOException.
        try { return Files.readString(p); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    static List<Path> files(Path root, String suffix) throws IOException {
        // A missing root gives an empty list instead of an exception; sorting keeps the file order
        // the same from run to run.
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> s = Files.walk(root)) { return s.filter(f -> f.toString().endsWith(suffix)).sorted().toList(); }
    }

    /** The mod's code without comments. */
    static String code() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Block comments are removed non-greedily across lines, then whole lines starting with //;
        // a // comment after code on the same line stays.
        for (Path f : files(SRC, ".java"))
            sb.append(read(f).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*//.*$", "")).append('\n');
        return sb.toString();
    }

    static void collect(JsonElement e, Set<String> out) {
        // A translate or subtitle field with a primitive value is collected and not descended
        // into; any other value, including a translate holding an object, is searched recursively.
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            if ((en.getKey().equals("translate") || en.getKey().equals("subtitle")) && en.getValue().isJsonPrimitive())
                out.add(en.getValue().getAsString());
            else collect(en.getValue(), out);
        }
        else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) collect(x, out);
    }

    /**
     * Each path must exist as telrora:path in the registry; the key kind.telrora.path is then
     * required, e.g. item.telrora.telrora_wheel.
     */
    static void names(Set<String> need, String kind, IForgeRegistry<?> registry, String... paths) {
        for (String p : paths) {
            assertNotNull(registry.getValue(new ResourceLocation("telrora", p)), p);
            need.add(kind + ".telrora." + p);
        }
    }

    @Test
    void everyTranslationKeyIsInEnUs() throws IOException {
        Host.start("ResLang");
        Set<String> need = new TreeSet<>();
        String code = code();
        // Matches quoted literals with one of these prefixes that end in a letter, digit or
        // underscore; only those containing telrora are kept, so a literal like
        // "item.minecraft.stick" adds nothing.
        Matcher literal = Pattern.compile("\"((?:command|chat|key|telrora|item|entity|effect|block)\\.[A-Za-z0-9_.]*[A-Za-z0-9_])\"").matcher(code);
        while (literal.find()) if (literal.group(1).contains("telrora")) need.add(literal.group(1));
        // Adaptation keys the code names, shown through AdaptationKeys.display
        Matcher adapt = Pattern.compile("\"((daily|damage:minecraft|random|unlock):([a-z_]+))\"").matcher(code);
        // SLASH_UNLOCK is required whether or not its literal shows up in the scanned code.
        Set<String> adaptKeys = new TreeSet<>(Set.of(AdaptationKeys.SLASH_UNLOCK));
        while (adapt.find()) adaptKeys.add(adapt.group(1));
        for (String k : adaptKeys) {
            // rest is the text after the last colon, so "damage:minecraft:fall" needs
            // telrora.damage.fall; a random key needs two entries, its name and its unlock chat
            // line.
            String rest = k.substring(k.lastIndexOf(':') + 1);
            if (k.startsWith("daily:")) need.add("telrora.daily." + rest);
            if (k.startsWith("damage:")) need.add("telrora.damage." + rest);
            if (k.startsWith("unlock:")) need.add("telrora.unlock.key." + rest);
            if (k.startsWith("random:")) { need.add("telrora.random." + rest); need.add("chat.telrora.unlock.random." + rest); }
        }
        // Every constant of these enums and every row of ABILITY_LIST needs a key, so adding a
        // constant without an en_us entry fails here; ABILITY_LIST rows give their id in column 1.
        for (Track t : Track.values()) need.add(AdaptationKeys.trackNameKey(t));
        for (AnalyzeTag t : AnalyzeTag.values()) need.add("telrora.tag." + t.name().toLowerCase(Locale.ROOT));
        for (CrackPool.Kind k : CrackPool.Kind.values()) need.add("telrora.crack." + k.id());
        for (BladeAbilities.Ability a : BladeAbilities.Ability.values()) need.add("telrora.ability." + a.id());
        for (String[] a : TelroraOptions.ABILITY_LIST) need.add("telrora.ability." + a[1]);
        // One key per glitch level, from 0 to GLITCH_LEVEL_COUNT - 1.
        for (int i = 0; i < TelroraOptions.GLITCH_LEVEL_COUNT; i++) need.add("telrora.panel.fx." + i);
        names(need, "item", ForgeRegistries.ITEMS, "telrora_wheel", "telrora_blade");
        names(need, "entity", ForgeRegistries.ENTITY_TYPES, "wheel", "slash", "world_slash", "domain_spine", "shadow_soldier");
        names(need, "effect", ForgeRegistries.MOB_EFFECTS, "bleeding", "stun");
        names(need, "block", ForgeRegistries.BLOCKS, "shadow_ink", "domain_wall");
        // Keys the mod's own data names: sound subtitles, advancement titles
        for (Path f : files(RES, ".json"))
            if (!f.toString().contains("/lang/")) collect(JsonParser.parseString(read(f)), need);

        Path langFile = RES.resolve("assets/telrora/lang/en_us.json");
        assertTrue(Files.exists(langFile), "en_us.json");
        Set<String> have = JsonParser.parseString(read(langFile)).getAsJsonObject().keySet();
        // Only missing keys fail; extra keys in en_us are allowed. Comparing with an empty set
        // makes the failure print the missing keys.
        Set<String> missing = new TreeSet<>(need);
        missing.removeAll(have);
        assertEquals(Set.of(), missing);
    }

    @Test
    void mixinConfigNamesEveryMixinOnItsSide() throws IOException {
        Path config = RES.resolve("telrora.mixins.json");
        assertTrue(Files.exists(config), "telrora.mixins.json");
        JsonObject json = JsonParser.parseString(read(config)).getAsJsonObject();
        // The config's package must be com.telrora.mixin, the package these source files are read
        // from.
        assertEquals("com.telrora.mixin", json.get("package").getAsString());
        Map<String, String> listed = new TreeMap<>();
        // A name put twice, in one list or across mixins, client and server, makes put return the
        // earlier side and fails.
        for (String side : List.of("mixins", "client", "server"))
            if (json.has(side)) for (JsonElement e : json.getAsJsonArray(side))
                assertNull(listed.put(e.getAsString(), side), e.getAsString() + " listed twice");

        Set<String> classes = new TreeSet<>();
        // Captures the simple class name in the first @Mixin, with or without value =; a fully
        // qualified target does not match and fails the next assertion.
        Pattern target = Pattern.compile("@Mixin\\((?:value\\s*=\\s*)?(\\w+)\\.class");
        for (Path f : files(SRC.resolve("mixin"), ".java")) {
            String src = read(f);
            Matcher m = target.matcher(src);
            assertTrue(m.find(), f + " has no @Mixin");
            // The target's package is read from its import, so a target without an import line
            // fails here.
            Matcher imp = Pattern.compile("import ([\\w.]+)\\." + m.group(1) + ";").matcher(src);
            assertTrue(imp.find(), f + ": import of " + m.group(1));
            String name = f.getFileName().toString().replace(".java", "");
            classes.add(name);
            // Targets under net.minecraft.client must sit in the client list; other targets may
            // sit in any list.
            if (imp.group(1).startsWith("net.minecraft.client"))
                assertEquals("client", listed.get(name), name + " targets a client class");
        }
        // Every file needs a config entry and every entry needs a file in the mixin folder.
        assertEquals(classes, listed.keySet());
    }
}
