// Stand-in of Forge 47 (not Forge): an index of the files on the classpath (directories and jars).
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

public final class StandInClasspath {
    /** A classpath root: a directory or a jar. */
    public record Root(Path path, boolean jar) {
        public byte[] read(String name) throws IOException {
            if (!jar) return Files.readAllBytes(path.resolve(name));
            try (JarFile jf = new JarFile(path.toFile())) {
                ZipEntry e = jf.getEntry(name);
                try (InputStream in = jf.getInputStream(e)) { return in.readAllBytes(); }
            }
        }

        public List<String> names() throws IOException {
            List<String> out = new ArrayList<>();
            if (jar) {
                try (JarFile jf = new JarFile(path.toFile())) {
                    jf.stream().filter(e -> !e.isDirectory()).forEach(e -> out.add(e.getName()));
                }
            } else if (Files.isDirectory(path)) {
                try (Stream<Path> s = Files.walk(path)) {
                    s.filter(Files::isRegularFile).forEach(p -> out.add(path.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
            return out;
        }
    }

    private static List<Root> roots;
    private static final Map<Root, List<String>> NAMES = new HashMap<>();

    private StandInClasspath() {}

    /** Every root: java.class.path entries, manifest Class-Path entries, and roots holding META-INF/mods.toml. */
    public static synchronized List<Root> roots() {
        if (roots != null) return roots;
        LinkedHashSet<Path> paths = new LinkedHashSet<>();
        for (String s : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!s.isEmpty()) addPath(paths, Paths.get(s).toAbsolutePath().normalize());
        try {
            // The stand-in's own root, also when a launcher (JUnit's) loads it outside java.class.path.
            addPath(paths, Paths.get(StandInClasspath.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = StandInClasspath.class.getClassLoader();
            for (URL u : Collections.list(cl.getResources("META-INF/mods.toml"))) {
                String s = u.toString();
                if (s.startsWith("jar:file:")) addPath(paths, Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI()));
                else if (s.startsWith("file:")) addPath(paths, Paths.get(u.toURI()).getParent().getParent());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the classpath", e);
        }
        List<Root> out = new ArrayList<>();
        for (Path p : paths) if (Files.exists(p)) out.add(new Root(p, Files.isRegularFile(p)));
        roots = out;
        return out;
    }

    private static void addPath(Set<Path> paths, Path p) {
        if (!paths.add(p) || !Files.isRegularFile(p) || !p.toString().endsWith(".jar")) return;
        try (JarFile jf = new JarFile(p.toFile())) {
            Manifest mf = jf.getManifest();
            String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
            if (cp == null) return;
            for (String entry : cp.trim().split("\\s+")) {
                if (entry.isEmpty()) continue;
                try {
                    URL u = new URL(p.toUri().toURL(), entry);
                    if ("file".equals(u.getProtocol())) addPath(paths, Paths.get(u.toURI()).normalize());
                } catch (Exception ignored) {
                    // not a file entry
                }
            }
        } catch (IOException ignored) {
            // unreadable jar: skipped
        }
    }

    public static synchronized List<String> names(Root root) {
        return NAMES.computeIfAbsent(root, r -> {
            try {
                return r.names();
            } catch (IOException e) {
                return List.of();
            }
        });
    }

    /** Calls back with (path, UTF-8 text) for every file whose root-relative path matches. */
    public static void read(Pattern pattern, BiConsumer<String, String> consumer) {
        for (Root r : roots()) {
            for (String n : names(r)) {
                if (!pattern.matcher(n).matches()) continue;
                try {
                    consumer.accept(n, new String(r.read(n), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }
}
