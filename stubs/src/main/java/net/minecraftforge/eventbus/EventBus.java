// Stand-in of Forge 47 (not Forge): a plain synchronous event bus (priorities, cancel, results).
package net.minecraftforge.eventbus;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, long order,
                            Object owner, Consumer<Event> call) {}

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long counter;

    public EventBus(String name) { this.name = name; }

    /**
     * Registering the same target twice adds its listeners twice here, so each event reaches them
     * twice, and a single unregister removes both copies. Forge's bus instead returns early for a
     * target it already holds.
     */
    @Override
    public synchronized void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        // Only methods declared on this exact class are scanned, private ones included, because
        // setAccessible opens them. Forge's bus instead looks through public methods from
        // getMethods, inherited ones included.
        for (Method m : cls.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
            m.setAccessible(true);
            Object recv = isClass ? null : target;
            add(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), target, e -> {
                try {
                    m.invoke(recv, e);
                } catch (InvocationTargetException ex) {
                    Throwable c = ex.getCause();
                    if (c instanceof RuntimeException r) throw r;
                    if (c instanceof Error er) throw er;
                    throw new RuntimeException(c);
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException(ex);
                }
            });
            found++;
        }
        if (found == 0 && !isClass)
            throw new IllegalArgumentException(cls + " has no @SubscribeEvent methods");
    }

    @SuppressWarnings("unchecked")
    private void add(Class<?> type, EventPriority p, boolean rc, Object owner, Consumer<? extends Event> c) {
        Listener l = new Listener(type, p, rc, counter++, owner, (Consumer<Event>) c);
        List<Listener> copy = new ArrayList<>(listeners);
        copy.add(l);
        copy.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        listeners.clear();
        listeners.addAll(copy);
    }

    @Override public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, consumer); }
    @Override public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { addListener(priority, false, consumer); }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == null || type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
            throw new IllegalStateException("Cannot tell the event type of listener " + consumer + "; pass the class");
        synchronized (this) { add(type, priority, receiveCanceled, consumer, consumer); }
    }

    @Override
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(eventType, priority, receiveCanceled, consumer, consumer);
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type.isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            l.call.accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    @Override public String toString() { return "EventBus[" + name + "]"; }
}
