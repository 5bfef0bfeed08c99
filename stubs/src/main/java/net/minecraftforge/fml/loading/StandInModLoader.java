// Stand-in of Forge 47 (not Forge): finds the mods (roots with META-INF/mods.toml), builds them, wires their
// @Mod.EventBusSubscriber classes, runs registration and posts the loading events, once per JVM.
package net.minecraftforge.fml.loading;

import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInModLoader");
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final byte[] MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUB_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);

    private static final Map<String, Object> MODS = new LinkedHashMap<>();
    private static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();
    private static boolean loaded;

    private StandInModLoader() {}

    /** Loads every mod on the classpath once; later calls do nothing. */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = StandInModLoader.class.getClassLoader();

        List<Class<?>> modClasses = new ArrayList<>();
        Set<String> modIds = new LinkedHashSet<>();
        for (StandInClasspath.Root root : StandInClasspath.roots()) {
            List<String> names = StandInClasspath.names(root);
            if (!names.contains("META-INF/mods.toml")) continue;
            try {
                // Mod ids come from a regex over lines of the form modId = "..." rather than from
                // a TOML parse, so an id written in another TOML form is not seen.
                Matcher m = MOD_ID.matcher(new String(root.read("META-INF/mods.toml"), StandardCharsets.UTF_8));
                while (m.find()) modIds.add(m.group(1));
                StandInMixinService.apply(root, names, cl);
                for (String n : names) {
                    if (!n.endsWith(".class") || n.startsWith("META-INF/") || n.endsWith("module-info.class")) continue;
                    byte[] bytes = root.read(n);
                    // A class is a candidate only if its bytes hold the annotation's descriptor, a
                    // byte search standing in for FML's annotation scan of the mod file.
                    boolean isMod = contains(bytes, MOD_DESC), isSub = contains(bytes, SUB_DESC);
                    if (!isMod && !isSub) continue;
                    Class<?> c = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl);
                    if (isMod && c.isAnnotationPresent(Mod.class)) modClasses.add(c);
                    if (isSub && c.isAnnotationPresent(Mod.EventBusSubscriber.class)) SUBSCRIBERS.add(c);
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot scan mod root " + root.path(), e);
            }
        }

        // Construct each mod, then wire its event bus subscribers (like FML's AutomaticEventSubscriber).
        for (Class<?> c : modClasses) {
            String id = c.getAnnotation(Mod.class).value();
            if (!modIds.contains(id)) throw new IllegalStateException("@Mod(\"" + id + "\") " + c.getName() + " is not in any mods.toml");
            try {
                var ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
                MODS.put(id, ctor.newInstance());
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + id + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mod " + id + " cannot be constructed", e);
            }
            LOGGER.info("Constructed mod {} ({})", id, c.getName());
        }
        if (MODS.isEmpty()) LOGGER.warn("No mod found: no classpath root holds META-INF/mods.toml next to an @Mod class");
        String onlyMod = MODS.size() == 1 ? MODS.keySet().iterator().next() : null;
        for (Class<?> c : SUBSCRIBERS) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            String id = sub.modid().isEmpty() ? onlyMod : sub.modid();
            if (id == null || !MODS.containsKey(id)) continue;
            if (!Arrays.asList(sub.value()).contains(DistExecutor.dist())) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }

        DeferredRegister.standInRegisterAll();
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.standInModded()));
        postSetup(modBus, new FMLCommonSetupEvent());

        // The client is always present in the stand-in.
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterColorHandlersEvent.Item());
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterShadersEvent());
        modBus.post(new RegisterGuiOverlaysEvent());
        postSetup(modBus, new FMLClientSetupEvent());
    }

    /**
     * Posts on the caller's thread and runs the enqueued work right after, where FML dispatches
     * these events to mods in parallel and runs enqueued work later on the main thread.
     */
    private static void postSetup(IEventBus bus, Event event) {
        bus.post(event);
        ((ParallelDispatchEvent) event).runEnqueuedWork();
    }

    /** The constructed mod objects by id. */
    public static synchronized Map<String, Object> mods() { return Collections.unmodifiableMap(MODS); }

    /** The @Mod.EventBusSubscriber classes found (all sides). */
    public static synchronized List<Class<?>> subscribers() { return Collections.unmodifiableList(SUBSCRIBERS); }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0, n = hay.length - needle.length; i <= n; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
