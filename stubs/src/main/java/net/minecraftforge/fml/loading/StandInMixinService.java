// Stand-in of the game's launcher for Mixin (not the launcher): a Mixin service for a plain JVM. The served Mixin
// runtime applies each mod's mixin config (*.mixins.json at the mod's root) through the mod's refmap: every target
// class is transformed and defined in the loader that would load it, before it loads, as the launcher does.
package net.minecraftforge.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InnerClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformManager;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class StandInMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static IConsumer<MixinEnvironment.Phase> phases;
    private static IMixinTransformer transformer;

    @Override public String getName() { return "StandIn"; }
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(Client.class.getName()); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return loader().getResourceAsStream(name); }
    @Override protected ILogger createLogger(String name) { return new LoggerAdapterConsole(name); }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phases = phaseConsumer;
    }

    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, loader()); }
    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return findClass(name, initialize); }
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }

    /**
     * runTransformers is ignored here: the node always comes from the untransformed class file,
     * whereas Mixin's interface defines true as running the transformers first.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        byte[] bytes = bytes(loader(), name.replace('.', '/'));
        if (bytes == null) throw new ClassNotFoundException(name);
        return node(bytes);
    }

    private static ClassLoader loader() { return StandInMixinService.class.getClassLoader(); }

    /** The launcher's side: one JVM holds the integrated server and the client, as single-player does. */
    public static final class Client implements IMixinPlatformServiceAgent {
        @Override public AcceptResult accept(MixinPlatformManager manager, IContainerHandle handle) { return AcceptResult.REJECTED; }
        @Override public String getPhaseProvider() { return null; }
        @Override public void prepare() {}
        @Override public void initPrimaryContainer() {}
        @Override public void inject() {}
        @Override public void init() {}
        @Override public String getSideName() { return "CLIENT"; }
        @Override public Collection<IContainerHandle> getMixinContainers() { return null; }
        @Override public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {}
        @Override public void unwire() {}
    }

    /** Mixin's global properties: a plain map. */
    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}
        private final Map<IPropertyKey, Object> map = new HashMap<>();

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key) { return (T) map.get(key); }
        @Override public void setProperty(IPropertyKey key, Object value) { map.put(key, value); }
        @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key, T def) { return (T) map.getOrDefault(key, def); }
        @Override public String getPropertyString(IPropertyKey key, String def) { return String.valueOf(map.getOrDefault(key, def)); }
    }

    /** Gives the mod root's mixin configs to Mixin, reaches the DEFAULT phase and defines each target, supertypes first. */
    static synchronized void apply(StandInClasspath.Root root, List<String> names, ClassLoader cl) throws IOException {
        // Configs are found by file name at the mod's root, ending in .mixins.json, whereas Forge
        // takes a mod's mixin configs from the MixinConfigs attribute of its jar manifest.
        List<String> configs = names.stream().filter(n -> !n.contains("/") && n.endsWith(".mixins.json")).toList();
        if (configs.isEmpty()) return;
        if (transformer == null) MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        phases.accept(MixinEnvironment.Phase.DEFAULT);
        if (transformer == null)
            transformer = ((StandInMixinService) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        Map<String, Integer> targets = new HashMap<>();
        for (String n : configs) {
            JsonObject cfg = JsonParser.parseString(new String(root.read(n), StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = cfg.get("package").getAsString().replace('.', '/') + "/";
            for (String list : new String[]{"mixins", "client", "server"}) {
                if (!cfg.has(list)) continue;
                for (JsonElement e : cfg.getAsJsonArray(list)) {
                    ClassNode mixin = node(root.read(pkg + e.getAsString().replace('.', '/') + ".class"));
                    // Targets come only from the @Mixin value list of classes; a mixin that names
                    // its targets only through the string targets attribute, which Mixin also
                    // accepts, gets no target defined here.
                    for (AnnotationNode a : mixin.invisibleAnnotations)
                        if (a.desc.equals(MIXIN))
                            for (Object t : (List<?>) a.values.get(a.values.indexOf("value") + 1))
                                targets.put(((Type) t).getClassName(), depth(((Type) t).getInternalName(), cl));
                }
            }
        }
        List<String> order = new ArrayList<>(targets.keySet());
        order.sort(Comparator.comparing(targets::get));
        // Every target is transformed and defined now, sorted by superclass depth so that a
        // supertype is defined before its subclasses, where the launcher transforms each class
        // lazily as it is first loaded.
        for (String target : order) define(target, cl);
    }

    /**
     * Transforms the target and defines it, then the classes Mixin made for it (its mixins' nested classes), in the
     * loader that would load it; like the launcher's loader, this links nothing yet (the launch opens java.lang).
     */
    private static void define(String target, ClassLoader cl) throws IOException {
        byte[] bytes = bytes(cl, target.replace('.', '/'));
        if (bytes == null) return;
        bytes = transformer.transformClassBytes(target, target, bytes);
        // A named nested class of a mixin is made anew for the target and listed as its nest member: defined with it,
        // the target's InnerClasses entry matching the made class's own.
        ClassNode t = node(bytes);
        Map<String, byte[]> made = new LinkedHashMap<>();
        for (String m : t.nestMembers == null ? List.<String>of() : t.nestMembers) {
            if (cl.getResource(m + ".class") != null) continue;
            String name = m.replace('/', '.');
            byte[] b = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            made.put(name, b);
            for (InnerClassNode inner : node(b).innerClasses)
                if (inner.name.equals(m) && t.innerClasses.stream().noneMatch(x -> x.name.equals(m))) t.innerClasses.add(inner);
        }
        if (!made.isEmpty()) {
            ClassWriter w = new ClassWriter(0);
            t.accept(w);
            bytes = w.toByteArray();
        }
        try {
            // defineClass is reached by reflection, so the JVM must open java.lang to this code;
            // the launcher instead defines classes through its own transforming class loader.
            Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
            define.setAccessible(true);
            define.invoke(cl, target, bytes, 0, bytes.length);
            for (Map.Entry<String, byte[]> e : made.entrySet()) define.invoke(cl, e.getKey(), e.getValue(), 0, e.getValue().length);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Cannot apply the mixins of " + target, e);
        }
    }

    /** How many superclasses the class has (Object counts none). */
    private static int depth(String internal, ClassLoader cl) throws IOException {
        int d = 0;
        for (String n = internal; n != null; d++) {
            byte[] bytes = bytes(cl, n);
            n = bytes == null ? null : node(bytes).superName;
        }
        return d;
    }

    /** The class file of the class (internal name) on the loader's class path, or null. */
    private static byte[] bytes(ClassLoader cl, String internal) throws IOException {
        try (InputStream in = cl.getResourceAsStream(internal + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static ClassNode node(byte[] bytes) {
        ClassNode n = new ClassNode();
        new ClassReader(bytes).accept(n, 0);
        return n;
    }
}
