// Stand-in of Minecraft 1.20.1 (not the game): the en_us language table, read from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraftforge.fml.loading.StandInClasspath;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInLanguage {
    private static final Pattern LANG = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static volatile Map<String, String> table;

    private StandInLanguage() {}

    private static Map<String, String> table() {
        Map<String, String> t = table;
        if (t == null) {
            synchronized (StandInLanguage.class) {
                if (table == null) {
                    Map<String, String> m = new HashMap<>();
                    StandInClasspath.read(LANG, (name, text) -> {
                        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : o.entrySet())
                            if (e.getValue().isJsonPrimitive()) m.putIfAbsent(e.getKey(), e.getValue().getAsString());
                    });
                    table = m;
                }
                t = table;
            }
        }
        return t;
    }

    public static boolean has(String key) { return table().containsKey(key); }

    /** The pattern for the key: the translation, else the fallback, else the key itself. */
    public static String get(String key, String fallback) {
        String s = table().get(key);
        return s != null ? s : fallback != null ? fallback : key;
    }

    /** Fills %s, %1$s and %% like the game; a missing argument gives an empty string. */
    public static String format(String pattern, Object[] args) {
        if (pattern.indexOf('%') < 0) return pattern;
        StringBuilder sb = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int last = 0, next = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            String conv = m.group(2);
            if (conv.equals("%")) { sb.append('%'); continue; }
            // Other conversions such as %d are copied through as written; the game treats them as
            // a format error and shows the untranslated pattern instead.
            if (!conv.equals("s")) { sb.append(m.group()); continue; }
            int idx = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (idx >= 0 && idx < args.length) {
                Object a = args[idx];
                sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            }
        }
        sb.append(pattern.substring(last));
        return sb.toString();
    }
}
