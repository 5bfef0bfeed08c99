// Stand-in of Minecraft 1.20.1 (not the game): vanilla damage type keys, and the damage-type registry content
// (vanilla types + data/*/damage_type/*.json and data/*/tags/damage_type/*.json found on the classpath).
package net.minecraft.world.damagesource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    public static final ResourceKey<DamageType> f_268722_ = key("drown");
    static final ResourceKey<DamageType> GENERIC = key("generic");
    static final ResourceKey<DamageType> MAGIC = key("magic");
    static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    static final ResourceKey<DamageType> FALL = key("fall");
    static final ResourceKey<DamageType> ARROW = key("arrow");
    static final ResourceKey<DamageType> FIREWORKS = key("fireworks");
    private static final ResourceKey<DamageType> IN_FIRE = key("in_fire"), ON_FIRE = key("on_fire"), LAVA = key("lava"),
            MOB_PROJECTILE = key("mob_projectile"), THROWN = key("thrown"), LIGHTNING_BOLT = key("lightning_bolt");

    private static final Pattern TYPE_FILE = Pattern.compile("data/([^/]+)/damage_type/(.+)\\.json");
    private static final Pattern TAG_FILE = Pattern.compile("data/([^/]+)/tags/damage_type/(.+)\\.json");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }

    /** Called once by RegistryAccess: vanilla types and tags, then the data files on the classpath. */
    public static void standInFill(MappedRegistry<DamageType> reg) {
        // Only these sixteen vanilla types are registered, while the game registers many more,
        // such as cactus or starve, so those are missing from this registry.
        add(reg, f_268612_, "inWall", 0.0F);
        add(reg, f_268722_, "drown", 0.0F);
        add(reg, GENERIC, "generic", 0.0F);
        add(reg, MAGIC, "magic", 0.0F);
        add(reg, INDIRECT_MAGIC, "indirectMagic", 0.0F);
        add(reg, MOB_ATTACK, "mob", 0.1F);
        add(reg, PLAYER_ATTACK, "player", 0.1F);
        add(reg, FALL, "fall", 0.0F);
        add(reg, ARROW, "arrow", 0.1F);
        add(reg, FIREWORKS, "fireworks", 0.1F);
        add(reg, IN_FIRE, "inFire", 0.1F);
        add(reg, ON_FIRE, "onFire", 0.0F);
        add(reg, LAVA, "lava", 0.1F);
        add(reg, MOB_PROJECTILE, "mob", 0.1F);
        add(reg, THROWN, "thrown", 0.1F);
        add(reg, LIGHTNING_BOLT, "lightningBolt", 0.1F);
        Map<String, byte[]> files = new LinkedHashMap<>();
        scanClasspath(files);
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            Matcher m = TYPE_FILE.matcher(f.getKey());
            if (!m.matches()) continue;
            JsonObject o = parse(f.getValue()).getAsJsonObject();
            float exhaustion = o.has("exhaustion") ? o.get("exhaustion").getAsFloat() : 0.0F;
            reg.standInRegister(new ResourceLocation(m.group(1), m.group(2)), new DamageType(o.get("message_id").getAsString(), exhaustion));
        }
        reg.standInTag(DamageTypeTags.f_268745_, IN_FIRE, ON_FIRE, LAVA);
        reg.standInTag(DamageTypeTags.f_268524_, ARROW, FIREWORKS, MOB_PROJECTILE, THROWN);
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            Matcher m = TAG_FILE.matcher(f.getKey());
            if (!m.matches()) continue;
            TagKey<DamageType> tag = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(m.group(1), m.group(2)));
            for (JsonElement v : parse(f.getValue()).getAsJsonObject().getAsJsonArray("values")) {
                String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                // Entries that name another tag with # are dropped instead of expanded, and the
                // file's replace field is never read; the game resolves nested tags and honours
                // replace.
                if (!id.startsWith("#")) reg.standInTag(tag, ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id)));
            }
        }
    }

    private static void add(MappedRegistry<DamageType> reg, ResourceKey<DamageType> key, String msgId, float exhaustion) {
        reg.standInRegister(key.m_135782_(), new DamageType(msgId, exhaustion));
    }

    private static JsonElement parse(byte[] bytes) {
        try (Reader r = new InputStreamReader(new java.io.ByteArrayInputStream(bytes), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every data/** file on the classpath (directories and jars), keyed by its path. */
    private static void scanClasspath(Map<String, byte[]> out) {
        try {
            Enumeration<URL> roots = DamageTypes.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                URLConnection con = url.openConnection();
                if (con instanceof JarURLConnection jar) {
                    jar.setUseCaches(false);
                    try (JarFile jf = jar.getJarFile()) {
                        for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements(); ) {
                            JarEntry je = e.nextElement();
                            if (je.isDirectory() || !je.getName().startsWith("data/") || !je.getName().endsWith(".json")) continue;
                            // putIfAbsent keeps only the first copy of a path found on the
                            // classpath, so same-named tag files from two roots are not merged, as
                            // the game merges them across data packs.
                            try (InputStream in = jf.getInputStream(je)) { out.putIfAbsent(je.getName(), in.readAllBytes()); }
                        }
                    }
                } else if ("file".equals(url.getProtocol())) {
                    Path data = Paths.get(url.toURI());
                    Path base = data.getParent();
                    try (Stream<Path> walk = Files.walk(data)) {
                        for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                            String rel = base.relativize(p).toString().replace('\\', '/');
                            if (rel.endsWith(".json")) out.putIfAbsent(rel, Files.readAllBytes(p));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("reading damage types", e);
        }
    }
}
