// Stand-in of the mixin bootstrap (not Mixin): gives each @Accessor interface named in a mod's mixin config
// (*.mixins.json at the mod's root) to its target class before that class loads, so the mod's casts to them
// hold, as Mixin would. Nothing else of a mixin (@Inject, @Unique, ...) is applied here.
package net.minecraftforge.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

final class StandInMixinAccessors {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";

    private StandInMixinAccessors() {}

    static void apply(StandInClasspath.Root root, List<String> names, ClassLoader cl) throws IOException {
        for (String n : names) {
            if (n.contains("/") || !n.endsWith(".mixins.json")) continue;
            JsonObject cfg = JsonParser.parseString(new String(root.read(n), StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = cfg.get("package").getAsString().replace('.', '/') + "/";
            for (String list : new String[]{"mixins", "client", "server"}) {
                if (!cfg.has(list)) continue;
                for (JsonElement e : cfg.getAsJsonArray(list)) accessor(node(root.read(pkg + e.getAsString().replace('.', '/') + ".class")), cl);
            }
        }
    }

    private static void accessor(ClassNode mixin, ClassLoader cl) throws IOException {
        if ((mixin.access & Opcodes.ACC_INTERFACE) == 0 || mixin.invisibleAnnotations == null) return;
        String target = null;
        for (AnnotationNode a : mixin.invisibleAnnotations)
            if (a.desc.equals(MIXIN)) target = ((Type) ((List<?>) value(a, "value")).get(0)).getInternalName();
        if (target == null) return;
        byte[] bytes;
        try (InputStream in = cl.getResourceAsStream(target + ".class")) {
            if (in == null) return;
            bytes = in.readAllBytes();
        }
        ClassNode t = node(bytes);
        t.interfaces.add(mixin.name);
        for (MethodNode m : mixin.methods) {
            AnnotationNode acc = Stream.of(m.visibleAnnotations, m.invisibleAnnotations).filter(Objects::nonNull)
                    .flatMap(List::stream).filter(a -> a.desc.equals(ACCESSOR)).findFirst().orElse(null);
            if (acc == null) continue;
            FieldNode f = t.fields.stream().filter(x -> x.name.equals(value(acc, "value"))).findFirst().orElseThrow();
            boolean get = Type.getReturnType(m.desc) != Type.VOID_TYPE;
            MethodNode g = new MethodNode(Opcodes.ACC_PUBLIC, m.name, m.desc, null, null);
            g.visitVarInsn(Opcodes.ALOAD, 0);
            if (!get) g.visitVarInsn(Type.getType(f.desc).getOpcode(Opcodes.ILOAD), 1);
            g.visitFieldInsn(get ? Opcodes.GETFIELD : Opcodes.PUTFIELD, t.name, f.name, f.desc);
            g.visitInsn(get ? Type.getType(f.desc).getOpcode(Opcodes.IRETURN) : Opcodes.RETURN);
            t.methods.add(g);
        }
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        t.accept(w);
        try {
            // Defined through a lookup on another class of the target's package, in the loader that would load it.
            MethodHandles.privateLookupIn(anchor(target, cl), MethodHandles.lookup()).defineClass(w.toByteArray());
        } catch (ClassNotFoundException | IllegalAccessException | LinkageError e) {
            throw new IllegalStateException("Cannot give " + mixin.name + " to " + target, e);
        }
    }

    private static Class<?> anchor(String target, ClassLoader cl) throws IOException, ClassNotFoundException {
        String pkg = target.substring(0, target.lastIndexOf('/') + 1);
        for (StandInClasspath.Root r : StandInClasspath.roots()) {
            List<String> names = StandInClasspath.names(r);
            if (!names.contains(target + ".class")) continue;
            for (String n : names) {
                String c = n.endsWith(".class") ? n.substring(0, n.length() - 6) : null;
                if (c == null || !n.startsWith(pkg) || n.indexOf('/', pkg.length()) >= 0 || c.startsWith(target)) continue;
                ClassNode other = node(r.read(n));
                if (target.equals(other.superName) || other.interfaces.contains(target)) continue;
                return Class.forName(c.replace('/', '.'), false, cl);
            }
        }
        throw new ClassNotFoundException("no other class in " + pkg);
    }

    private static Object value(AnnotationNode a, String key) {
        for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    private static ClassNode node(byte[] bytes) {
        ClassNode n = new ClassNode();
        new ClassReader(bytes).accept(n, 0);
        return n;
    }
}
