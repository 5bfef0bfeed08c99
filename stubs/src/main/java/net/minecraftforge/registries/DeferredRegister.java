// Stand-in of Forge 47 (not Forge): collects entries; the stand-in loader runs them at registration.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.*;
import java.util.function.Supplier;

public class DeferredRegister<T> {
    /** Order in which registries get their entries (blocks before items, like the game). */
    private static final List<String> ORDER = List.of("block", "fluid", "item", "mob_effect", "sound_event",
            "particle_type", "entity_type");
    private static final List<DeferredRegister<?>> PENDING = new ArrayList<>();

    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenBus, done;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (done) throw new IllegalStateException("Cannot register new entries to DeferredRegister after registration");
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put((RegistryObject<T>) obj, sup);
        return obj;
    }

    /** Hooks this register to the mod bus: its entries are made when the loader runs registration. */
    public void register(IEventBus bus) {
        if (seenBus) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        seenBus = true;
        synchronized (PENDING) { PENDING.add(this); }
    }

    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableSet(entries.keySet()); }

    private void runRegistration() {
        if (done) return;
        done = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            registry.register(e.getKey().getId(), value);
            e.getKey().fill(value);
        }
    }

    /** Stand-in: run every DeferredRegister hooked to a bus (called by the loader). */
    public static void standInRegisterAll() {
        List<DeferredRegister<?>> list;
        synchronized (PENDING) { list = new ArrayList<>(PENDING); PENDING.clear(); }
        list.sort(Comparator.comparingInt(d -> {
            int i = ORDER.indexOf(d.registry.getRegistryName().m_135815_());
            return i < 0 ? ORDER.size() : i;
        }));
        for (DeferredRegister<?> d : list) d.runRegistration();
    }
}
